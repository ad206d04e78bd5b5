/*
 * Checks that the trip reimbursement statistics form counts bills per status, and that its passed
 * panel lists exactly the bills behind the passed count.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.mvc.form.FormView;

/** Trip reimbursement statistics and list. */
public class MEMTripreimbursebillstatisEditPluginTest extends ErStatisTestCase {
    @Test
    public void countsPerStatusAndThePassedPanelListsTheCountedBills() {
        // From A, B, C, D, E, F, F the test expects 2 applied and 3 passed, and the passed panel
        // lists E, F, F, the three bills it counted.
        bills("er_tripreimbursebill", "ABCDEFF");
        FormView view = openStatis("mem_tripreimbursebillstatis");
        assertEquals("2", label(view, "applynumber"));
        assertEquals("3", label(view, "audidpassnumber"));
        assertEquals("EFF", clickPanel(view, "audidflex", "er_tripreimbursebill"));
    }
}
