/*
 * Exercises the cost-apply list: which bills the user sees, whether each row's first packaged item
 * is visible, and where the track-down and scope buttons lead. Data is built through the
 * base-class helpers plus one direct insert into the link table, then the list is opened and
 * driven by clicks. Later clicks rely on the selection and the last shown form left by earlier
 * ones.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

public class MarketCostApplyListFormPluginTest extends CostPcTestCase {
    @Test
    public void listHidesViewExecutionTracksDownAndAssignsScope() {
        DynamicObject dept = userDept();
        // Both bills belong to the user's department, but only this one has execute called on its
        // first entry.
        DynamicObject executed = apply(dept, "E", "B", "一号店");
        execute(entryId(executed, 0));
        DynamicObject unexecuted = apply(dept, "E", "B", "二号店");
        // Saved under a different org, this bill is expected to be filtered out, so the list shows
        // two rows rather than three.
        apply(save("bos_adminorg", "name", "华北办"), "E", "B", "三号店");
        DynamicObject reimburse = save("mem_market_cost_reimburse", "sourcebillid", executed.getPkValue());
        // Writes the source-to-target link row directly, pairing the executed apply with the
        // reimbursement; track-down follows this row to find the bill it opens.
        DB.execute(DBRoute.of("drp"), "insert into t_mem_market_cost_reimbur_tc (fid, fsbillid, ftbillid) values (?, ?, ?)",
                new Object[]{DataStore.get().nextId(), executed.getPkValue(), reimburse.getPkValue()});

        ListView list = openList("mem_market_cost_apply");
        BillList bills = list.getBillList();
        assertEquals(2, bills.getRows().size());
        // The first packaged item is visible only on the bill whose entry was executed.
        assertTrue(bills.getPackagedItems(executed.getPkValue()).get(0).isVisible());
        assertFalse(bills.getPackagedItems(unexecuted.getPkValue()).get(0).isVisible());

        bills.selectRows(executed.getPkValue());
        list.clickItem("toolbarap", "dpatrackdown", "dpatrackdown");
        BillShowParameter target = (BillShowParameter) list.getLastShownForm();
        assertEquals("mem_market_cost_reimburse", target.getFormId());
        assertEquals(reimburse.getPkValue(), target.getPkId());
        assertEquals(OperationStatus.VIEW, target.getStatus());

        // without a linked reimbursement nothing opens
        bills.selectRows(unexecuted.getPkValue());
        list.clickItem("toolbarap", "dpatrackdown", "dpatrackdown");
        assertEquals("该申请单没有关联的报销单。", list.getMessages().get(0));
        // No new form opens, so the last shown form is still the reimbursement from the previous
        // click.
        assertEquals(target, list.getLastShownForm());

        // Scope assignment acts on the current selection, which is still the unexecuted bill, and
        // opens it modally in the scope form.
        list.clickItem("toolbarap", "execscope", "execscope");
        BillShowParameter scope = (BillShowParameter) list.getLastShownForm();
        assertEquals("mem_market_cost_apply_sp", scope.getFormId());
        assertEquals(unexecuted.getPkValue(), scope.getPkId());
        assertEquals(ShowType.Modal, scope.getOpenStyle().getShowType());
    }

    @Test
    public void trackDownWithoutSelectionAsksForARow() {
        userDept();
        ListView list = openList("mem_market_cost_apply");
        list.clickItem("toolbarap", "dpatrackdown", "dpatrackdown");
        // The message is compared exactly, trailing space included, and no form is shown.
        assertEquals("请选择要分配执行范围的数据。 ", list.getMessages().get(0));
        assertTrue(list.getShownForms().isEmpty());
    }
}
