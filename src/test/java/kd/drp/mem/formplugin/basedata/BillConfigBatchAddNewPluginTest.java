/*
 * Drives the batch-add page for bill configs through its tree, selection grid and toolbar. open()
 * seeds an expense-type tree and two enabled field names, then opens the page. The tree holds
 * parent 01 with leaves 0101 and 0102, leaf 02, and disabled 03. The tests check that only enabled
 * types appear and that checked leaf types are saved as one config each with their field rows.
 * They also check that the page resets for the next batch and that empty selections are refused
 * with exact messages.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.drp.mem.HostTestCase;

/** Batch add of bill configs from the expense-type tree. */
public class BillConfigBatchAddNewPluginTest extends HostTestCase {
    /**
     * The test methods use these keys afterwards: emptySelectionsAreRefused checks the parent
     * node, and selectedLeafTypesBecomeBillConfigs compares the first config's expense type with
     * leaf1.
     */
    private DynamicObject parent;
    private DynamicObject leaf1;

    private FormView open() {
        // Each test calls open() once after resetHost, so these records are new every time.
        parent = save("mem_expensetype", "number", "01", "name", "陈列费", "longnumber", "01", "level", 1, "enable", "1");
        leaf1 = save("mem_expensetype", "number", "0101", "name", "端架", "longnumber", "01!0101", "level", 2, "parent", parent, "isleaf", true, "enable", "1");
        save("mem_expensetype", "number", "0102", "name", "堆头", "longnumber", "01!0102", "level", 2, "parent", parent, "isleaf", true, "enable", "1");
        save("mem_expensetype", "number", "02", "name", "促销费", "longnumber", "02", "level", 1, "isleaf", true, "enable", "1");
        // Type 03 is disabled, and the first test expects the root to have only two children, 01
        // and 02.
        save("mem_expensetype", "number", "03", "name", "停用", "longnumber", "03", "level", 1, "isleaf", true, "enable", "0");
        // Sequences 1 and 2 are expected to order the fieldentry rows: the date field in row 0 and
        // shop in row 1.
        save("mem_fieldname", "number", "entrybegindate", "enabled", "1", "sequence", 1);
        save("mem_fieldname", "number", "shop", "enabled", "1", "sequence", 2);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mem_billconfigbatchaddnew");
        return FormView.open(p);
    }

    private static String[] idsOf(TreeView tree) {
        // Assumes the shape open() builds, root -> [01 -> [0101, 0102], 02], and returns the ids
        // in that order.
        List<kd.bos.entity.tree.TreeNode> nodes = tree.getRoots().get(0).getChildren();
        return new String[]{nodes.get(0).getId(), nodes.get(0).getChildren().get(0).getId(), nodes.get(0).getChildren().get(1).getId(), nodes.get(1).getId()};
    }

    @Test
    public void selectedLeafTypesBecomeBillConfigs() {
        FormView view = open();
        TreeView tree = view.getControl("tree_expensetype");
        assertEquals(2, tree.getRoots().get(0).getChildren().size());
        tree.checkNodes(idsOf(tree));
        view.click("btnselect");
        EntryGrid grid = view.getControl("selectedexpensetyentry");
        grid.clickRow(0);
        // The test expects a click on row 0 to select rows 0 to 2 together, and a tick on row 0 to
        // clear the selection.
        assertArrayEquals(new int[]{0, 1, 2}, grid.getSelectRows());
        grid.tickRow(0);
        assertEquals(0, grid.getSelectRows().length);
        grid.clickRow(3);
        view.click("btnremove");
        // Removing row 3 (type 02) leaves 0102 at index 2. Its number is expected as "01.0102",
        // the long number "01!0102" with a dot as separator.
        assertEquals("01.0102", view.getModel().getValue("expensetypenumber", 2));
        // Sets costexecute on row 1, the row of leaf 0101. The isdisplay value goes to the shop
        // row of the field entry, as the asserts after saving show.
        view.getModel().setValue("costexecute", true, 1);
        view.getModel().setValue("isdisplay", true, 1);
        view.clickItem("toolbarap", "btnsaveandnew", null);

        List<DynamicObject> configs = DataStore.get().loadAll("mem_billconfig");
        // Only the leaf rows 0101 and 0102 become configs; the parent row 01 does not.
        assertEquals(2, configs.size());
        DynamicObject first = configs.get(0);
        assertEquals(id(leaf1), first.getLong("expensetype.id"));
        assertTrue(first.getBoolean("costexecute"));
        // The config of 0102, whose row was left unset, keeps costexecute false.
        assertFalse(configs.get(1).getBoolean("costexecute"));
        DynamicObject date = first.getDynamicObjectCollection("mem_billconfigentrys").get(0);
        DynamicObject shop = first.getDynamicObjectCollection("mem_billconfigentrys").get(1);
        // The date row is shown and required without being set, while the shop row is only shown,
        // as set above.
        assertTrue(date.getBoolean("isdisplay") && date.getBoolean("isrequired"));
        assertTrue(shop.getBoolean("isdisplay") && !shop.getBoolean("isrequired"));
        // Save-and-new is expected to empty the selection grid and turn shop display back off for
        // the next batch.
        assertEquals(0, view.getModel().getEntryRowCount("selectedexpensetyentry"));
        assertFalse(view.getModel().getEntryRowEntity("fieldentry", 1).getBoolean("isdisplay"));
        // the next batch still has its date shown and required
        DynamicObject dateRow = view.getModel().getEntryRowEntity("fieldentry", 0);
        assertTrue(dateRow.getBoolean("isdisplay") && dateRow.getBoolean("isrequired"));
        assertTrue(view.getMessages().contains("保存成功。"));
    }

    @Test
    public void anEnabledTypeUnderADisabledParentHangsUnderTheRoot() {
        DynamicObject off = save("mem_expensetype", "number", "04", "name", "停用类", "longnumber", "04", "level", 1, "enable", "0");
        // The child 0401 is enabled, but its parent 04 is disabled.
        DynamicObject child = save("mem_expensetype", "number", "0401", "name", "子类", "longnumber", "04!0401", "level", 2, "parent", off, "isleaf", true, "enable", "1");
        List<kd.bos.entity.tree.TreeNode> nodes = ((TreeView) open().getControl("tree_expensetype")).getRoots().get(0).getChildren();
        // Three root children are expected: 01, 02, and the child 0401, which hangs last because
        // its parent is left out.
        assertEquals(3, nodes.size());
        assertEquals(String.valueOf(id(child)), nodes.get(2).getId());
    }

    @Test
    public void emptySelectionsAreRefused() {
        FormView view = open();
        // Each refusal must throw a KDBizException whose message matches exactly.
        refused("请选择要添加的费用类型!", () -> view.click("btnselect"));
        refused("请选择要移除的行!", () -> view.click("btnremove"));
        refused("请选择费用类型。", () -> view.clickItem("toolbarap", "btnsave", null));
        ((TreeView) view.getControl("tree_expensetype")).checkNodes(String.valueOf(id(parent)));
        // Only the non-leaf parent is selected, so the save below is expected to fail with a
        // different message from the one for no selection.
        view.click("btnselect");
        refused("数据为空，操作失败", () -> view.clickItem("toolbarap", "btnsave", null));
        // The page stays open after a refused save.
        assertFalse(view.isClosed());
    }

    private static void refused(String message, Runnable action) {
        // The test fails when the action returns normally. Any exception other than
        // KDBizException, including the AssertionError from fail, passes through uncaught.
        try {
            action.run();
            fail(message);
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
