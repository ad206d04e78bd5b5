/*
 * Base for the mobile cost-form tests. It saves records: an expense type whose config asks for
 * execution, an audited cost apply bill with one entry per shop, and shops of a customer. It also
 * opens mobile forms and saves an execution through the phone form. Dates are whole days relative
 * to the start of today, and tests read label text and custom parameters through the helpers here.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.drp.mem.HostTestCase;
import kd.drp.mem.common.DateUtil;

/** Records of the mobile cost forms: an expense type to execute, cost apply bills and their entries. */
public abstract class CostMobTestCase extends HostTestCase {
    /** The start of today moved by some days. */
    protected static Date day(int days) {
        // The long literal keeps the product from overflowing int: day(30) needs 2,592,000,000 ms,
        // above Integer.MAX_VALUE.
        return new Date(DateUtil.getDayFirst(new Date()).getTime() + days * 86400000L);
    }

    /** An expense type whose enabled bill config asks for execution. */
    protected static DynamicObject typeToExecute(String name) {
        DynamicObject type = save("mem_expensetype", "name", name);
        save("mem_billconfig", "expensetype", type, "costexecute", true, "enabled", "1");
        return type;
    }

    /** An audited cost apply bill of the customer running from..to, one entry (running the same days) per shop; null for no shop. */
    protected static DynamicObject apply(DynamicObject customer, DynamicObject type, int from, int to, DynamicObject... shops) {
        // The bill number is "AP-" plus the customer name, which tests read back; type may be
        // null.
        DynamicObject bill = record("mem_market_cost_apply", "billno", "AP-" + customer.getString("name"), "billstatus", "E",
                "customer", customer, "expensetype", type, "begindate", day(from), "enddate", day(to));
        // A null shop gives an entry without a shop; with no shops the bill has no entries. Each
        // entry has amount 10 and the bill's dates.
        for (DynamicObject shop : shops) {
            row(bill, "entryentity", "shop", shop, "amount", BigDecimal.TEN, "entrybegindate", day(from), "entryenddate", day(to));
        }
        return save(bill);
    }

    protected static Object entryId(DynamicObject bill, int row) {
        return bill.getDynamicObjectCollection("entryentity").get(row).getPkValue();
    }

    protected static DynamicObject shop(DynamicObject channel, String name, String lon, String lat) {
        return save("mem_shopmanage", "name", name, "channel", channel, "longitude", lon, "latitude", lat);
    }

    /** Opens a mobile form as the plug-ins do: custom parameters (name, value, ...), a record for a key. */
    protected static FormView openMob(String formId, Object pk, Object... params) {
        MobileBillShowParameter p = new MobileBillShowParameter();
        p.setFormId(formId);
        // With a key the form opens the stored record in view mode; without one it opens empty.
        if (pk != null) {
            p.setPkId(pk);
            p.setStatus(OperationStatus.VIEW);
        }
        // Parameters are read in name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException, and each name must be a String.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(p);
    }

    /** Saves an execution of an apply entry through the phone's execution form: one picture and a description. */
    protected static Object execute(Object applyEntryId) {
        MobileBaseShowParameter p = new MobileBaseShowParameter();
        p.setFormId("mem_costexecute_editmob");
        p.setCustomParam("applyEntryId", applyEntryId);
        FormView view = FormView.open(p);
        ((ImageList) view.getControl("execimagelist")).upload("a.jpg");
        view.getModel().setValue("description", "已陈列");
        // The picture and description satisfy the form's save checks; the id is read after saving.
        view.invokeOperation("save");
        return view.getModel().getValue("id");
    }

    protected static String text(FormView view, String label) {
        // Throws ClassCastException if the control is not a Label.
        return ((Label) view.getControl(label)).getText();
    }

    protected static Object param(FormShowParameter p, String name) {
        return p.getCustomParam(name);
    }
}
