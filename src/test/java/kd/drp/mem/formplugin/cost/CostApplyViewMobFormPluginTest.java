/*
 * Tests the mobile cost-apply view form. A bill with two shop entries gets one execution on entry
 * 1. Clicking the execute button opens an inline execution child for the selected row. Clicking it
 * again saves and closes that child, and the button label toggles with each click. Expanding then
 * lists the stored executions, shown read-only.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CostApplyViewMobFormPluginTest extends CostMobTestCase {
    /**
     * Number of stored executions that reference the entry.
     */
    private static int executions(Object entryId) {
        return QueryServiceHelper.query("mem_marketcostexecute", "id", new QFilter("costapplyentry", "=", entryId).toArray()).size();
    }

    @Test
    public void executeInlineThenExpandShowsExecutions() {
        DynamicObject customer = save("mdr_customer", "name", "华润");
        // Passing null for the expense type gives a bill with no type; each shop yields one entry.
        DynamicObject bill = apply(customer, null, -1, 5, shop(customer, "A店", "0", "0"), shop(customer, "B店", "0", "0"));
        Object entry = entryId(bill, 1);
        save("mem_marketcostexecute", "costapplyentry", entry, "description", "已陈列");

        FormView view = openMob("mem_cost_apply_viewmob", bill.getPkValue());
        assertEquals("2", text(view, "labelentryqty"));
        // The row view state selects entry row 1 before tblexec acts on it.
        view.setViewState("entryentity", new LinkedHashMap<>(Collections.singletonMap("row", 1)));
        view.click("tblexec");
        assertEquals("提交", text(view, "tblexec"));
        FormView exec = view.getLastChild();
        assertEquals(entry, exec.getModel().getDataEntity().get("costapplyentry.id"));
        exec.getModel().setValue("description", "堆头已搭");
        // The second click saves the child: a second execution is stored and the label switches
        // back.
        view.click("tblexec");
        assertEquals("执行", text(view, "tblexec"));
        assertTrue(exec.isClosed());
        assertEquals(2, executions(entry));

        view.click("btnexpand");
        assertEquals(3, ((Container) view.getControl("cardentrycostexec")).getItems().size());
        FormView shown = view.getLastChild();
        // Executions shown after expanding hide their delete button.
        assertEquals(false, shown.isVisible("btndelete"));
        assertEquals("堆头已搭", shown.getModel().getValue("description"));
    }
}
