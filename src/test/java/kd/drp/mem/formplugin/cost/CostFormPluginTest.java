/*
 * Tests the PC cost-apply bill form. A new bill takes the signed-in user and their department,
 * starts in status "A", and offers only expense types with an enabled bill config. Choosing a type
 * applies its per-field display and required settings to the entry. A consignor id cached under
 * the page id before opening becomes the applier and is then removed from the cache.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PageCache;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;

public class CostFormPluginTest extends CostPcTestCase {
    /**
     * Arguments come in threes (field number, display flag, required flag); the type number
     * carries the enabled flag, so the two configs' types differ.
     */
    private DynamicObject config(String enabled, Object... fieldDisplayRequired) {
        DynamicObject type = save("mem_expensetype", "number", "FY0" + enabled, "name", "陈列费");
        DynamicObject config = record("mem_billconfig", "expensetype", type, "enabled", enabled);
        for (int i = 0; i < fieldDisplayRequired.length; i += 3) {
            row(config, "mem_billconfigentrys", "fieldname", save("mem_fieldname", "number", fieldDisplayRequired[i]),
                    "isdisplay", fieldDisplayRequired[i + 1], "isrequired", fieldDisplayRequired[i + 2]);
        }
        save(config);
        return type;
    }

    @Test
    public void newBillIsTheUsersAndTheExpenseTypeShapesTheEntry() {
        DynamicObject dept = userDept();
        // The enabled config shows and requires shop, and hides promotion while marking it
        // required.
        DynamicObject shown = config("1", "shop", true, true, "promotion", false, true);
        config("0", "shop", false, false);

        FormView view = openBill("mem_market_cost_apply", null, BillOperationStatus.ADDNEW);
        DynamicObject bill = view.getModel().getDataEntity();
        assertEquals(USER, bill.getLong("applier.id"));
        assertEquals(id(dept), bill.getLong("dept.id"));
        assertEquals("A", bill.getString("billstatus"));

        // Only the type with the enabled config is offered.
        assertEquals(Collections.singletonList(shown.getPkValue()), view.openF7("expensetype", -1));
        view.getModel().setValue("expensetype", id(shown));
        assertTrue(view.isVisible("shop"));
        assertTrue(((FieldEdit) view.getControl("shop")).isMustInput());
        // Promotion ends up neither visible nor required: a hidden field loses its required flag.
        assertFalse(view.isVisible("promotion"));
        assertFalse(((FieldEdit) view.getControl("promotion")).isMustInput());
        // The display settings are kept in the page cache as text naming each field.
        assertTrue(view.getPageCache().get("entryDisplayMap").contains("\"promotion\""));
    }

    @Test
    public void aCachedConsignorIsTheApplierOfTheNewBill() {
        save("bos_user", "id", 42L, "name", "李四");
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mem_market_cost_apply");
        p.setPageId("costpc-consignor");
        // The consignor id is cached under the form's page id before the form opens.
        new PageCache("costpc-consignor").put("consignorId", "42");

        FormView view = FormView.open(p);
        assertEquals(42L, view.getModel().getDataEntity().getLong("applier.id"));
        assertNull(view.getPageCache().get("consignorId"));
    }
}
