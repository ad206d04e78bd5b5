/*
 * Checks that the daily apply statistics form counts bills per status, and that its apply panel
 * opens the list of exactly the bills it counted.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.mvc.form.FormView;

/** Daily apply statistics and list. */
public class MEMDailyapplybilllstatisEditPluginTest extends ErStatisTestCase {
    @Test
    public void countsPerStatusAndTheApplyPanelListsItsBills() {
        // From A, B, B, C, E, F the test expects 3 applied (the A and two B bills the panel lists
        // later) and 2 passed. C is counted nowhere.
        bills("er_dailyapplybill", "ABBCEF");
        FormView view = openStatis("mem_dailyapplybillstatis");
        assertEquals("3", label(view, "applynumber"));
        // The not-passed label is expected to hold no text at all on this form, not a zero.
        assertNull(label(view, "audidnotpassnumber"));
        assertEquals("2", label(view, "audidpassnumber"));
        assertEquals("ABB", clickPanel(view, "applyflex", "er_dailyapplybill"));
    }
}
