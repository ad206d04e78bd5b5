/*
 * Checks that the expense type form shows its title and opens read-only once an enabled bill
 * config points at the type. An unused type keeps the status it was opened with.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.bill.BillView;
import kd.drp.mem.HostTestCase;

/** The expense type form shows its title and turns read-only once a bill config uses the type. */
public class MEMExpenseTypeEditPluginTest extends HostTestCase {
    @Test
    public void expenseTypeUsedByBillConfigOpensReadOnly() {
        DynamicObject used = save("mem_expensetype", "number", "01", "name", "陈列费");
        DynamicObject free = save("mem_expensetype", "number", "02", "name", "促销费");
        // Only the "used" type is referenced by a config; the "free" type is the comparison case.
        save("mem_billconfig", "expensetype", used, "enabled", "1");

        BillView view = (BillView) openBill("mem_expensetype", id(used), BillOperationStatus.EDIT);
        assertEquals(BillOperationStatus.VIEW, view.getBillStatus());
        assertEquals("费用类型", ((Label) view.getControl("title")).getText());
        view = (BillView) openBill("mem_expensetype", id(free), BillOperationStatus.EDIT);
        assertEquals(BillOperationStatus.EDIT, view.getBillStatus());
        view = (BillView) openBill("mem_expensetype", id(free), BillOperationStatus.VIEW);
        // Opening the free type with VIEW stays VIEW, so for an unused type the status follows the
        // request.
        assertEquals(BillOperationStatus.VIEW, view.getBillStatus());
    }
}
