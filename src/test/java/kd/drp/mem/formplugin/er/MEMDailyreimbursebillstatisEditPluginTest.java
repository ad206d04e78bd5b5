/*
 * Checks that the daily reimbursement statistics form counts bills per status, and that its passed
 * panel lists the very bills behind the passed count.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.mvc.form.FormView;

/** Daily reimbursement statistics and list. */
public class MEMDailyreimbursebillstatisEditPluginTest extends ErStatisTestCase {
    @Test
    public void countsPerStatusAndThePassedPanelListsTheCountedBills() {
        // From A, B, C, D, E, F, F the test expects 2 applied and 3 passed, and the passed panel
        // lists E, F, F, the three passed bills.
        bills("er_dailyreimbursebill", "ABCDEFF");
        FormView view = openStatis("mem_dailyreimbursebillstatis");
        assertEquals("2", label(view, "applynumber"));
        assertEquals("3", label(view, "audidpassnumber"));
        assertEquals("EFF", clickPanel(view, "audidflex", "er_dailyreimbursebill"));
    }
}
