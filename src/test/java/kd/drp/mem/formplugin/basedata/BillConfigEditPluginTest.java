/*
 * Checks that opening a bill config rebuilds its entry from the enabled field names. Rows that
 * have a field keep their stored order, and the row without a field is dropped. Enabled fields not
 * yet in the entry are appended in sequence order, and the disabled field is left out. The tests
 * also check which cells get locked, and that a config whose expense type a cost apply bill uses
 * opens in view mode.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.bill.BillView;
import kd.drp.mem.HostTestCase;

/** The bill config form keeps its entry in step with the enabled field names. */
public class BillConfigEditPluginTest extends HostTestCase {
    /**
     * config() sets this field so that the in-use test can point a cost apply bill at the same
     * type.
     */
    private DynamicObject type;

    /** A config of an expense type with an item-class row, an end-date row left optional and a row without a field. */
    private long config() {
        type = save("mem_expensetype", "number", "01", "name", "陈列费");
        DynamicObject itemClass = save("mem_fieldname", "number", "itemclass", "enabled", "1", "sequence", 3);
        // The mixed-case number "entryEndDate" is expected to come back exactly as stored.
        DynamicObject end = save("mem_fieldname", "number", "entryEndDate", "enabled", "1", "sequence", 2);
        save("mem_fieldname", "number", "entrybegindate", "enabled", "1", "sequence", 1);
        save("mem_fieldname", "number", "shop", "enabled", "1", "sequence", 4);
        save("mem_fieldname", "number", "remark", "enabled", "0", "sequence", 5);
        DynamicObject config = record("mem_billconfig", "expensetype", type, "enabled", "1");
        row(config, "mem_billconfigentrys", "fieldname", itemClass, "isdisplay", true, "isrequired", true);
        // A row with no field name, which the form is expected to drop.
        row(config, "mem_billconfigentrys");
        // Saved with display and required unset; the form is expected to set both.
        row(config, "mem_billconfigentrys", "fieldname", end);
        return id(save(config));
    }

    @Test
    public void entryFollowsEnabledFieldNamesAndDateRowsAreRequired() {
        BillView view = (BillView) openBill("mem_billconfig", config(), BillOperationStatus.EDIT);
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("mem_billconfigentrys")) {
            numbers.add(row.getString("fieldname.number"));
        }
        assertEquals("[itemclass, entryEndDate, entrybegindate, shop]", numbers.toString());
        DynamicObject item = view.getModel().getEntryRowEntity("mem_billconfigentrys", 0);
        DynamicObject end = view.getModel().getEntryRowEntity("mem_billconfigentrys", 1);
        // itemclass was saved as required, but it is expected to come back unrequired with its
        // isrequired cell locked.
        assertFalse(item.getBoolean("isrequired"));
        assertEquals(Boolean.FALSE, view.isEnable("isrequired#0"));
        assertTrue(end.getBoolean("isdisplay") && end.getBoolean("isrequired"));
        // isEnable takes "field#row". Row 1 (end date) has isdisplay locked and row 2 (begin date)
        // has isrequired locked, while shop in row 3 has no lock set, so isEnable returns null for
        // it.
        assertEquals(Boolean.FALSE, view.isEnable("isdisplay#1"));
        assertEquals(Boolean.FALSE, view.isEnable("isrequired#2"));
        assertEquals(null, view.isEnable("isrequired#3"));
        assertEquals("补充维度配置单", ((Label) view.getControl("title")).getText());
        assertEquals(BillOperationStatus.EDIT, view.getBillStatus());
    }

    @Test
    public void configOfAnExpenseTypeInUseIsReadOnly() {
        long config = config();
        save("mem_market_cost_apply", "expensetype", type);
        BillView view = (BillView) openBill("mem_billconfig", config, BillOperationStatus.EDIT);
        // The config was opened with EDIT but is lowered to VIEW because a cost apply bill uses
        // its type.
        assertEquals(BillOperationStatus.VIEW, view.getBillStatus());
    }
}
