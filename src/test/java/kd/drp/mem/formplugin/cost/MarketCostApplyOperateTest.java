/*
 * Checks when the operation items are locked, both on cost-apply list rows and on the bill's entry
 * rows. Each case comes from executed(), which builds a two-shop bill and calls execute on its
 * first entry only. Entry 0 therefore has an execution and entry 1 does not.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;

public class MarketCostApplyOperateTest extends CostPcTestCase {
    /**
     * Each test sets this before calling executed(), which reads it.
     */
    private DynamicObject dept;

    private DynamicObject executed(String billStatus, String execStatus) {
        DynamicObject bill = apply(dept, billStatus, execStatus, "一号店", "二号店");
        execute(entryId(bill, 0));
        return bill;
    }

    @Test
    public void listItemsLockedByBillStatusExecStatusAndExecutions() {
        dept = userDept();
        DynamicObject open = executed("E", "B");
        DynamicObject closed = executed("G", "C");
        DynamicObject saved = executed("A", "B");
        DynamicObject notStarted = executed("E", "A");
        // Built with apply alone, this bill has no execution, so it stays locked whatever its
        // statuses.
        DynamicObject noExecution = apply(dept, "F", "C", "三号店");

        BillList list = openList("mem_market_cost_apply").getBillList();
        // Only the E/B and G/C pairs unlock. Bill status A with B, or E with exec status A, keeps
        // the item locked even though an execution exists.
        assertFalse(list.getPackagedItems(open.getPkValue()).get(0).isLocked());
        assertFalse(list.getPackagedItems(closed.getPkValue()).get(0).isLocked());
        assertTrue(list.getPackagedItems(saved.getPkValue()).get(0).isLocked());
        assertTrue(list.getPackagedItems(notStarted.getPkValue()).get(0).isLocked());
        assertTrue(list.getPackagedItems(noExecution.getPkValue()).get(0).isLocked());
    }

    @Test
    public void entryItemLockedWithoutExecutionOrUntilTheBillPassesAudit() {
        dept = userDept();
        EntryGrid audited = openBill("mem_market_cost_apply", executed("E", "B").getPkValue(), BillOperationStatus.VIEW).getControl("entryentity");
        assertFalse(audited.getPackagedItems(0, "operationcolum").get(0).isLocked());
        // Same bill, second entry: it has no execution, so its item is locked.
        assertTrue(audited.getPackagedItems(1, "operationcolum").get(0).isLocked());

        // Bill status B keeps even the executed entry locked.
        FormView submitted = openBill("mem_market_cost_apply", executed("B", "B").getPkValue(), BillOperationStatus.VIEW);
        assertTrue(((EntryGrid) submitted.getControl("entryentity")).getPackagedItems(0, "operationcolum").get(0).isLocked());
    }
}
