/*
 * Checks locking of the operation item on reimbursement list rows and entry rows. Locking follows
 * whether the linked apply, or the linked apply entry, has an execution. Bills are built with
 * save, or with record, row and save, so sourcebillid and sourceentryid are the only links set.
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

public class MarketCostReimburseOperateTest extends CostPcTestCase {
    /**
     * Reads the first packaged item of a list row, so each bill is expected to have at least one.
     */
    private static boolean locked(BillList list, DynamicObject bill) {
        return list.getPackagedItems(bill.getPkValue()).get(0).isLocked();
    }

    @Test
    public void listItemsLockedWhenTheSourceApplyHasNoExecution() {
        DynamicObject dept = userDept();
        DynamicObject executed = apply(dept, "E", "B", "一号店");
        execute(entryId(executed, 0));
        DynamicObject unexecuted = apply(dept, "E", "B", "二号店");
        DynamicObject a = save("mem_market_cost_reimburse", "dept", dept, "sourcebillid", executed.getPkValue());
        DynamicObject b = save("mem_market_cost_reimburse", "dept", dept, "sourcebillid", unexecuted.getPkValue());
        // This bill has no sourcebillid at all, and it is also expected to be locked.
        DynamicObject c = save("mem_market_cost_reimburse", "dept", dept);

        BillList list = openList("mem_market_cost_reimburse").getBillList();
        assertFalse(locked(list, a));
        assertTrue(locked(list, b));
        assertTrue(locked(list, c));
    }

    @Test
    public void entryItemLockedWhenItsSourceEntryHasNoExecution() {
        DynamicObject apply = apply(userDept(), "E", "B", "一号店", "二号店");
        execute(entryId(apply, 0));
        DynamicObject bill = record("mem_market_cost_reimburse");
        // Entry 0 points to the executed apply entry, and entry 1 to the unexecuted one.
        row(bill, "entrys", "sourceentryid", entryId(apply, 0));
        row(bill, "entrys", "sourceentryid", entryId(apply, 1));
        save(bill);

        FormView view = openBill("mem_market_cost_reimburse", bill.getPkValue(), BillOperationStatus.VIEW);
        EntryGrid grid = view.getControl("entrys");
        assertFalse(grid.getPackagedItems(0, "operationcolum").get(0).isLocked());
        assertTrue(grid.getPackagedItems(1, "operationcolum").get(0).isLocked());

        // a row not saved yet is left unlocked
        view = openBill("mem_market_cost_reimburse", bill.getPkValue(), BillOperationStatus.EDIT);
        view.getModel().createNewEntryRow("entrys");
        // The new row's items are read only after packageEntries has been called on the view.
        view.packageEntries();
        // Row 2 is the new row with no source entry, and unlike row 1 it is not locked.
        assertFalse(((EntryGrid) view.getControl("entrys")).getPackagedItems(2, "operationcolum").get(0).isLocked());
    }
}
