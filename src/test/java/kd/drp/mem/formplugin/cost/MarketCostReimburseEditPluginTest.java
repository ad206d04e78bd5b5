/*
 * Drives a new reimbursement bill through its field-change rules and checks the amount derived at
 * each step. These are the loan offset, the approved and unapproved amounts per row, the header
 * totals, the invoice total, and the receivable in local currency. A second test opens a saved
 * bill whose source is an executed apply and follows the execution-detail operation into the child
 * form.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class MarketCostReimburseEditPluginTest extends CostPcTestCase {
    /**
     * Uses BigDecimal.compareTo so scale is ignored (250.5 matches 250.50); on failure the message
     * shows both values.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    public void newReimbursementComputesAmountsTotalsAndReceivable() {
        userDept();
        // The user's own loan: approved 1000, of which 300 is used.
        DynamicObject loan = save("er_dailyloanbill", "applier", USER, "bizdate", new Date(), "description", "展会借款",
                "approveamount", new BigDecimal("1000"), "usedamount", new BigDecimal("300"));
        // A loan of another applier, expected to be left out of the offset rows.
        save("er_dailyloanbill", "applier", 99L, "approveamount", new BigDecimal("50"));
        DynamicObject customer = save("mdr_customer", "name", "华润万家");
        DynamicObject bank = save("bd_bank", "name", "工商银行");
        DynamicObject payee = save("er_payeer", "name", "华润", "outpayer", "华润万家", "payerbank", bank, "payeraccount", "6222");
        save("er_payeer", "name", "其他", "outpayer", "别家");
        DynamicObject unit = save("bd_measureunits", "name", "箱");
        DynamicObject item = save("mdr_item_info", "name", "可乐", "baseunit", unit);

        FormView view = openBill("mem_market_cost_reimburse", null, BillOperationStatus.ADDNEW);
        IDataModel model = view.getModel();
        DynamicObject borrow = model.getEntryRowEntity("offsetborrow", 0);
        assertEquals(1, model.getEntryRowCount("offsetborrow"));
        // Only the user's loan appears, and its open balance 1000 - 300 = 700 is the default local
        // offset.
        assertEquals(loan.getPkValue(), borrow.get("borrow.id"));
        assertAmount("1000", borrow.get("brwamt"));
        assertAmount("700", borrow.get("offsetamtlocal"));
        // Setting offsetamt to zero brings the local offset down to zero as well.
        model.setValue("offsetamt", BigDecimal.ZERO, 0);
        assertAmount("0", borrow.get("offsetamtlocal"));

        model.setValue("customer", id(customer));
        model.batchCreateNewEntryRow("entrys", 2);
        model.setValue("amount", new BigDecimal("100"), 0);
        model.setValue("amount", new BigDecimal("250.5"), 1);
        // Row 0: approving 80 of 100 leaves 20 unapproved. Row 1 never gets an approved value, so
        // it takes its full amount of 250.5.
        model.setValue("amtapproved", new BigDecimal("80"), 0);
        assertAmount("80", model.getValue("amtapproved", 0));
        assertAmount("20", model.getValue("amtunapproved", 0));
        assertAmount("250.5", model.getValue("amtapproved", 1));
        // Totals add up the rows: 100 + 250.5 = 350.5, and for approved amounts 80 + 250.5 =
        // 330.5.
        assertAmount("350.5", model.getValue("totalamount"));
        assertAmount("330.5", model.getValue("totalamtapproved"));
        // Choosing an item copies its base unit onto the row.
        model.setValue("iteminfo", id(item), 1);
        assertEquals(id(unit), model.getEntryRowEntity("entrys", 1).getLong("baseunit.id"));

        model.setValue("excludetaxamt", new BigDecimal("100"));
        model.setValue("taxamount", new BigDecimal("13"));
        // The invoice total is the amount excluding tax plus the tax: 100 + 13 = 113.
        assertAmount("113", model.getValue("totalamtinvoice"));
        // either part of the invoice recomputes the total
        model.setValue("excludetaxamt", new BigDecimal("200"));
        assertAmount("213", model.getValue("totalamtinvoice"));

        model.createNewEntryRow("receivable");
        // The payer picker offers only the payee whose outpayer equals the chosen customer's name;
        // the other payee is left out.
        assertEquals(Collections.singletonList(payee.getPkValue()), view.openF7("payer", 0));
        model.setValue("payrate", new BigDecimal("7.1"), 0);
        model.setValue("payer", id(payee), 0);
        DynamicObject receivable = model.getEntryRowEntity("receivable", 0);
        // Choosing the payer fills the bank and the account from the payee record.
        assertEquals(id(bank), receivable.getLong("payerbank.id"));
        assertEquals("6222", receivable.getString("payeraccount"));
        // The receivable takes the approved total of 330.5, and at a rate of 7.1 its local amount
        // is 330.5 × 7.1 = 2346.55.
        assertAmount("330.5", receivable.get("receivableamt"));
        assertAmount("2346.55", receivable.get("receivableamtlocal"));
    }

    @Test
    public void viewExecutionDetailOpensTheSourceApplysExecutions() {
        DynamicObject apply = apply(userDept(), "E", "B", "一号店");
        execute(entryId(apply, 0));
        // Saved with billstatus E and the apply as its source bill.
        DynamicObject bill = save("mem_market_cost_reimburse", "sourcebillid", apply.getPkValue(), "billstatus", "E");

        FormView view = openBill("mem_market_cost_reimburse", bill.getPkValue(), BillOperationStatus.EDIT);
        // an audited bill's entry button is locked and hidden
        assertEquals(false, view.isEnable("btnredeleteentrysrow"));
        assertEquals(false, view.isVisible("btnredeleteentrysrow"));
        // The operation passes the source apply's id as COST_APPLY_BILLID. The child detail form
        // then lists one shop row, matching the apply's single shop.
        view.invokeOperation("viewexecdetail");
        assertEquals("mem_costexecute_detail", view.getLastShownForm().getFormId());
        assertEquals(apply.getPkValue().toString(), view.getLastShownForm().getCustomParam("COST_APPLY_BILLID").toString());
        assertEquals(1, view.getLastChild().getModel().getEntryRowCount("shopentryentity"));
    }
}
