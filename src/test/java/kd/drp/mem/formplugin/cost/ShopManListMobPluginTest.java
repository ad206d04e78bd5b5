/*
 * Drives the mobile shop picker opened for one cost-apply entry and one channel. Rows are the
 * channel's shops sorted by distance from the device location, each with its distance in km, and a
 * search box filters them. Clicking a row asks for confirmation, and Yes writes the shop onto the
 * entry and opens a form showing its name, unless the entry already has a shop. openPicker must
 * run first because it sets the device location the distances are measured from.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobLocation;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ShopManListMobPluginTest extends CostMobTestCase {
    private DynamicObject far;
    private DynamicObject near;

    /** The channel's shops (the far one stored first), another channel's shop, and the phone nearby. */
    private FormView openPicker(DynamicObject entryShop) {
        DynamicObject channel = save("mdr_customer", "name", "华润");
        // Both shops share the latitude, at longitudes 114.05 and 113.95, while the device sits at
        // 113.94.
        far = shop(channel, "远店", "114.05", "22.54");
        near = shop(channel, "近店", "113.95", "22.54");
        // A shop of another channel right at the device, which is never listed.
        shop(save("mdr_customer", "name", "永辉"), "他店", "113.94", "22.54");
        // entryShop is the last argument to apply. The second test passes a shop here and expects
        // the entry to count as already set.
        DynamicObject bill = apply(channel, null, -1, 5, entryShop);
        FormView.setDeviceLocation(new MobLocation(113.94f, 22.54f, "科技园", "440300", "南山区"));
        return openMob("mem_shopmanlistmob", null, "customerId", channel.getPkValue(), "entryId", entryId(bill, 0));
    }

    private static BillList list(FormView view) {
        return view.getControl("billlistap");
    }

    @Test
    public void nearestShopFirstAndConfirmedRowIsSavedOnEntry() {
        FormView view = openPicker(null);
        List<String> rows = list(view).getRows().stream().map(r -> r.getString("name") + " " + r.getString("area")).collect(Collectors.toList());
        // Distances show with two decimals, and the near shop comes first although it was stored
        // second.
        assertEquals(Arrays.asList("近店 1.03km", "远店 11.30km"), rows);
        assertEquals(true, view.isVisible("flexpanelap"));
        ((MobileSearch) view.getControl("search")).search("远");
        // Searching for 远 leaves a single row.
        assertEquals(1, list(view).getRows().size());

        list(view).clickRow(near.getPkValue());
        assertEquals("确认选择门店[近店]吗？", view.getConfirmMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        Object entryId = param(view.getFormShowParameter(), "entryId");
        // After Yes, the entry in mem_market_costapplyentry holds the near shop, and the opened
        // form receives the same entry id as applyEntryId.
        assertEquals(near.getPkValue(), BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry").get("shop.id"));
        assertEquals(entryId, param(view.getLastShownForm(), "applyEntryId"));
        assertEquals("近店", text(view.getLastChild(), "label_shopname"));

        // Add-shop opens the mobile shop edit form carrying the same entry id.
        view.click("btnaddshop");
        assertEquals("mem_shopmanageeditmob", view.getLastShownForm().getFormId());
        assertEquals(entryId, param(view.getLastShownForm(), "entryId"));
    }

    @Test
    public void shopAlreadySetOnEntryIsRefused() {
        FormView view = openPicker(save("mem_shopmanage", "name", "旧店"));
        list(view).clickRow(far.getPkValue());
        // The entry already holds a shop, so confirming throws KDBizException with this message
        // and no form opens.
        try {
            view.answerConfirm(MessageBoxResult.Yes);
            fail();
        } catch (KDBizException e) {
            assertEquals("分录已指定门店，不能重复指定！", e.getMessage());
        }
        assertEquals(null, view.getLastShownForm());
    }
}
