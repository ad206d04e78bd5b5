/*
 * Checks the trip request statistics form's three counts and its not-passed panel. It also checks
 * that a trip request list opened directly, without a status from any panel, keeps only the filter
 * it was given.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/** Trip request statistics and list. */
public class MEMTripreqbillstatisEditPluginTest extends ErStatisTestCase {
    @Test
    public void countsPerStatusAndTheNotPassedPanelListsItsBills() {
        // From A, B, C, D, D, E, F, F the test expects 2 applied, 2 not passed (the two D bills
        // the panel lists) and 3 passed.
        bills("er_tripreqbill", "ABCDDEFF");
        FormView view = openStatis("mem_tripreqbillstatis");
        assertEquals("2", label(view, "applynumber"));
        assertEquals("2", label(view, "audidnotpassnumber"));
        assertEquals("3", label(view, "audidpassnumber"));
        assertEquals("DD", clickPanel(view, "unaudidflex", "er_tripreqbill"));
    }

    @Test
    public void aListOpenedWithNoStatusKeepsItsFilters() {
        // Of A, C, D and E, the given filter on C and D must decide the rows alone, giving "CD",
        // since no statistics panel passes a status here.
        bills("er_tripreqbill", "ACDE");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("er_tripreqbill");
        p.getListFilterParameter().setFilter(new QFilter("billstatus", "in", Arrays.asList("C", "D")));
        assertEquals("CD", statuses((ListView) FormView.open(p)));
    }
}
