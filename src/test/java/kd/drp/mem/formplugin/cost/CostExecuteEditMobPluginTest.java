/*
 * Tests the mobile execution edit form. openNew opens a new execution for an apply entry, created
 * on first use. On open the form fills the creator, the item, the shop, the expense type and the
 * device location. It asks the client for device data and takes the reply from a custom event.
 * Saving requires at least one picture and a non-blank description. Navigation buttons step
 * between executions of the same entry and report when the first or last is reached.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobLocation;
import kd.bos.form.control.ImageList;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class CostExecuteEditMobPluginTest extends CostMobTestCase {
    /**
     * Cached so that every form opened within one test shares the same entry; JUnit gives each
     * test a fresh instance.
     */
    private Object entry;

    /** An entry at shop A店 for item 可乐 of a 陈列费 bill. */
    private Object entry() {
        DynamicObject customer = save("mdr_customer", "name", "华润");
        DynamicObject bill = apply(customer, save("mem_expensetype", "name", "陈列费"), -1, 5, shop(customer, "A店", "0", "0"));
        // The item is set on the saved bill's entry, and the bill is saved again before the id is
        // read.
        bill.getDynamicObjectCollection("entryentity").get(0).set("iteminfo", save("mdr_item_info", "name", "可乐", "modelnum", "330ml"));
        entry = entryId(save(bill), 0);
        return entry;
    }

    private FormView openNew() {
        MobileBaseShowParameter p = new MobileBaseShowParameter();
        p.setFormId("mem_costexecute_editmob");
        p.setCustomParam("applyEntryId", entry == null ? entry() : entry);
        return FormView.open(p);
    }

    @Test
    public void executionWithPicturesPlaceAndDeviceIsSaved() {
        save("bos_user", "id", USER, "name", "张三");
        // The location must be set before the form opens, since the address label is filled at
        // open.
        FormView.setDeviceLocation(new MobLocation(113.95f, 22.54f, "深圳市南山区科技园", "440300", "南山区"));
        FormView view = openNew();
        assertEquals("张三", text(view, "lb_creator"));
        // Only the date part is compared, because the label also carries a time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(view, "lb_createtime").substring(0, 10));
        assertEquals("可乐", text(view, "label_itemname"));
        assertEquals("330ml", text(view, "label_modelnum"));
        assertEquals("A店", text(view, "label_shopname"));
        assertEquals("陈列费", text(view, "label_costtype"));
        assertEquals("深圳市南山区科技园", text(view, "lb_execaddress"));
        // The first client call asks for device data; the custom event below plays the reply.
        assertEquals("callYZJApi", view.getClientCalls().get(0)[1]);
        // The JSON deviceId from the reply fills the device label and is saved with the execution.
        view.customEvent("", "getDevicedMsg", "{\"deviceId\":\"IMEI-1\"}");
        assertEquals("IMEI-1", text(view, "lb_execdevice"));

        ImageList images = view.getControl("execimagelist");
        // Three thumbnail names, comma-separated; removing indexes 0 and 2 leaves only the second
        // picture.
        images.upload("a_thumbnails_scalePic.jpg,b_thumbnails_scalePic.jpg,c_thumbnails_scalePic.jpg");
        images.remove(0, 2);
        assertArrayEquals(new String[]{UrlService.getImageFullUrl("b_thumbnails_scalePic.jpg")}, images.getImageUrls());
        view.getModel().setValue("description", "已陈列");
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.getModel().getValue("id"), "mem_marketcostexecute");
        assertEquals("IMEI-1", saved.get("execdevice"));
        // The stored picture name drops the "_thumbnails_scalePic" suffix:
        // "b_thumbnails_scalePic.jpg" is saved as "b.jpg".
        assertEquals("b.jpg", saved.getDynamicObjectCollection("entryentity").get(0).get("picurl"));

        // Continue opens another new execution for the same entry.
        view.click("btncontinue");
        assertEquals(entry, param(view.getLastShownForm(), "applyEntryId"));
        assertEquals("A店", text(view.getLastChild(), "label_shopname"));
    }

    @Test
    public void saveRefusedWithoutPicturesOrDescription() {
        FormView view = openNew();
        assertEquals(false, view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().contains("图片为空不能执行！"));
        ((ImageList) view.getControl("execimagelist")).upload("a.jpg");
        // A description of only a space counts as empty.
        view.getModel().setValue("description", " ");
        assertEquals(false, view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().contains("执行说明为空不能执行！"));
    }

    @Test
    public void aNewExecutionWithoutApplyEntryOpensAndHasNoPrevious() {
        MobileBaseShowParameter p = new MobileBaseShowParameter();
        p.setFormId("mem_costexecute_editmob");
        // A form opened without applyEntryId still opens, and "previous" reports that it is
        // already the first.
        FormView view = FormView.open(p);
        view.click("btnprevious");
        assertTrue(view.getMessages().contains("已经是最初一个"));
    }

    @Test
    public void navigationStopsAtTheEnds() {
        Object[] pks = new Object[3];
        for (int i = 0; i < 3; i++) {
            pks[i] = execute(entry == null ? entry() : entry);
        }
        // Opened in view mode, so the image list is disabled.
        FormView first = openMob("mem_costexecute_editmob", pks[0]);
        assertEquals(false, first.isEnable("execimagelist"));
        first.click("btnprevious");
        first.click("btnfirst");
        // Both "previous" and "first" on the first execution give the "already first" message, two
        // messages in total.
        assertEquals(2, first.getMessages().size());
        assertEquals("已经是最初一个", first.getMessages().get(0));
        first.click("btnlast");
        assertEquals(pks[2], first.getLastChild().getModel().getValue("id"));
        // "next" on the last execution reports that it is the last.
        first.getLastChild().click("btnnext");
        assertEquals("已经是最后一个", first.getLastChild().getMessages().get(0));
        // From the first execution, "next" opens the second.
        first.click("btnnext");
        assertEquals(pks[1], first.getLastChild().getModel().getValue("id"));
    }
}
