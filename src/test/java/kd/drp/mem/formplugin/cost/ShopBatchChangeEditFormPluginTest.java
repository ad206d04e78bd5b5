/*
 * Opens the batch-change form the way the shop list does, passing shop ids in the
 * shop_pk_collection custom parameter. The tests then check the rows it loads, the channel picker,
 * saving and the return path. Saving writes lastsavechannel on each row and a mem_shopchangerecord
 * only for shops whose channel actually moved. returndata puts the last saved channel back on the
 * rows. All three tests share open(), which seeds two channels, an inner-org customer and two
 * shops.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.drp.mem.HostTestCase;

/** The batch change moves the selected shops to one channel and records each shop that changed. */
public class ShopBatchChangeEditFormPluginTest extends HostTestCase {
    /**
     * The channel and shop records set by open() and read by the assertions.
     */
    private DynamicObject a;
    private DynamicObject b;
    private DynamicObject shop1;
    private DynamicObject shop2;

    /** Opens the form as the shop list does, for a shop on channel A and one on channel B. */
    private FormView open() {
        a = save("mdr_customer", "number", "A", "name", "渠道A");
        b = save("mdr_customer", "number", "B", "name", "渠道B");
        // This customer is marked isinnerorg and is expected to be left out of the channel picker.
        save("mdr_customer", "number", "I", "name", "内部组织", "isinnerorg", true);
        shop1 = save("mem_shopmanage", "number", "S1", "name", "一店", "channel", a);
        shop2 = save("mem_shopmanage", "number", "S2", "name", "二店", "channel", b);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mem_shopbatchchange");
        // The id order sets the row order: shop1 becomes row 0 and shop2 row 1.
        p.setCustomParam("shop_pk_collection", Arrays.asList(id(shop1), id(shop2)));
        return FormView.open(p);
    }

    @Test
    public void chosenChannelIsSavedAndChangedShopsAreRecorded() {
        FormView view = open();
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals("S1", rows.get(0).getString("number"));
        assertEquals(id(shop2), rows.get(1).getLong("sourceshopid"));
        assertEquals(Arrays.asList(id(a), id(b)), view.openF7("afterchangechannel", -1));
        // Choosing the target channel copies it onto every row at once.
        view.getModel().setValue("afterchangechannel", id(b));
        assertEquals(id(b), rows.get(0).getLong("channel.id"));
        view.invokeOperation("save");
        for (DynamicObject row : rows) {
            assertEquals(id(b), row.getLong("lastsavechannel.id"));
        }

        List<DynamicObject> records = DataStore.get().loadAll("mem_shopchangerecord");
        // Only shop1 moved, from A to B; shop2 was already on B, so it gets no record.
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        assertEquals(id(shop1), record.getLong("sourceid"));
        assertEquals("S1", record.getString("number"));
        assertEquals(id(a), record.getLong("beforechangechannel.id"));
        assertEquals(id(b), record.getLong("afterchangechannel.id"));
        assertNotNull(record.getDate("effectivetime"));
        // effectivetime equals the shop's stored createtime rather than the time of the save.
        assertEquals(DataStore.get().load("mem_shopmanage", id(shop1)).getDate("createtime"), record.getDate("effectivetime"));
        assertEquals(USER, record.getLong("modifier"));
    }

    @Test
    public void saveWithoutTargetChannelRecordsNothing() {
        FormView view = open();
        view.invokeOperation("save");
        // Without a target channel the save stops at this message, no form opens and no record is
        // written.
        assertEquals("变更后所属渠道字段不能为空!", view.getMessages().get(0));
        assertNull(view.getLastShownForm());
        assertEquals(0, DataStore.get().loadAll("mem_shopchangerecord").size());
    }

    @Test
    public void returnDataRestoresTheLastSavedChannel() {
        FormView view = open();
        view.getModel().setValue("afterchangechannel", id(b));
        view.invokeOperation("save");
        // The channel is changed after the save, and returning then restores B, the channel saved
        // last, on the row.
        view.getModel().setValue("afterchangechannel", id(a));
        view.invokeOperation("returndata");
        assertEquals(id(b), view.getModel().getEntryRowEntity("entryentity", 0).getLong("channel.id"));
    }
}
