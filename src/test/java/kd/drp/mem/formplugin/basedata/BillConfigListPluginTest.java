/*
 * Checks the round trip from the bill config list to its batch-add page. The toolbar button opens
 * the page as a child. Selecting and saving one leaf type closes the page, and the list then shows
 * the new config without a manual refresh.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.drp.mem.HostTestCase;

/** The bill config list opens the batch add page and shows what it saved once it closes. */
public class BillConfigListPluginTest extends HostTestCase {
    @Test
    public void batchAddPageRefreshesTheListWhenClosed() {
        DynamicObject type = save("mem_expensetype", "number", "01", "name", "陈列费", "longnumber", "01", "isleaf", true, "enable", "1");
        ListView list = openList("mem_billconfig");
        list.clickItem("toolbarap", "btnbatchaddnew", null);
        FormView batch = list.getLastChild();
        assertEquals("mem_billconfigbatchaddnew", batch.getFormShowParameter().getFormId());
        ((TreeView) batch.getControl("tree_expensetype")).checkNodes(String.valueOf(id(type)));
        batch.click("btnselect");
        // Nothing is stored until the page saves, so the list is still empty at this point.
        assertEquals(0, list.getBillList().getRows().size());
        batch.clickItem("toolbarap", "btnsave", null);
        assertTrue(batch.isClosed());
        // The list is expected to have refreshed when the page closed, and to show the saved
        // config's expense type.
        assertEquals(id(type), list.getBillList().getRows().get(0).getLong("expensetype"));
    }
}
