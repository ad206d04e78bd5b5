/*
 * Base for the PC cost-form tests. It puts the signed-in user in a department and saves cost apply
 * bills with one entry per shop name. It saves executions with thumbnail rows and opens a form
 * with one custom parameter. Entry ids are read by row index from the saved bill.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.drp.mem.HostTestCase;

/** Records of the PC cost forms: the signed-in user in a department, cost apply bills and their executions. */
public abstract class CostPcTestCase extends HostTestCase {
    /** The signed-in user's department (bos_user entry). */
    protected static DynamicObject userDept() {
        DynamicObject dept = save("bos_adminorg", "name", "华南办");
        DynamicObject user = record("bos_user", "id", USER, "name", "张三");
        row(user, "entryentity", "dpt", dept);
        save(user);
        return dept;
    }

    /** A cost apply bill of the department with one entry row per shop name. */
    protected static DynamicObject apply(DynamicObject dept, String billStatus, String execStatus, String... shops) {
        // The bill and execution status codes are passed through unchanged.
        DynamicObject bill = record("mem_market_cost_apply", "dept", dept, "billstatus", billStatus, "execstatus", execStatus);
        for (String shop : shops) {
            // A separate store type record is saved for every shop.
            DynamicObject storeType = save("mem_storetype", "name", "商超");
            // Area "12.500" and amount "12.341" let tests check how the forms scale them; entry
            // dates are the current instant.
            row(bill, "entryentity", "shop", save("mem_shopmanage", "name", shop, "area", "12.500", "storetype", storeType),
                    "amount", new BigDecimal("12.341"), "entrybegindate", new Date(), "entryenddate", new Date());
        }
        return save(bill);
    }

    protected static Object entryId(DynamicObject bill, int row) {
        return bill.getDynamicObjectCollection("entryentity").get(row).getPkValue();
    }

    /** An execution of an apply entry with its pictures (thumbnail addresses). */
    protected static DynamicObject execute(Object entryId, String... thumbnails) {
        DynamicObject exec = record("mem_marketcostexecute", "costapplyentry", entryId, "description", "已陈列", "execaddress", "深圳市南山区");
        for (String t : thumbnails) {
            // One entry row per thumbnail; with none the execution has no pictures.
            row(exec, "entryentity", "thumbnailurl", t);
        }
        return save(exec);
    }

    protected static FormView openForm(String formId, String param, Object value) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setCustomParam(param, value);
        return FormView.open(p);
    }
}
