/*
 * Follows adding a shop from the mobile picker. The new shop takes defaults from the channel, is
 * filled from the shop type and district, and is located from the device. On save it is bound to
 * the apply entry that opened the picker. Every step works on one data entity, so values set by
 * earlier field changes are read straight off it.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobLocation;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ShopManageEditMobPluginTest extends CostMobTestCase {
    @Test
    public void addedShopIsFilledLocatedAndBoundToEntry() {
        DynamicObject group = save("mdr_customer_group", "name", "KA");
        DynamicObject region = save("mdr_saleregion", "name", "华南");
        // The channel carries a group and a region, which the new shop copies as channelgroup and
        // region.
        DynamicObject channel = save("mdr_customer", "name", "华润", "customergroup", group, "region", region);
        DynamicObject channelType = save("mem_channeltype", "name", "商超");
        DynamicObject shopType = save("mem_shoptype", "name", "旗舰店", "arearange", "100-200", "channeltype", channelType);
        // Only the city holds citynumber, and the district points to the city as its parent.
        DynamicObject city = save("bd_admindivision", "name", "深圳市", "iscity", true, "citynumber", "0755");
        DynamicObject district = save("bd_admindivision", "name", "南山区", "parent", city);
        DynamicObject bill = apply(channel, null, -1, 5, (DynamicObject) null);
        FormView.setDeviceLocation(new MobLocation(113.95f, 22.54f, "深圳市南山区科技园", "440300", "南山区"));

        FormView picker = openMob("mem_shopmanlistmob", null, "customerId", channel.getPkValue(), "entryId", entryId(bill, 0));
        picker.click("btnaddshop");
        FormView view = picker.getLastChild();
        DynamicObject shop = view.getModel().getDataEntity();
        assertEquals(group.getPkValue(), shop.get("channelgroup.id"));
        assertEquals(region.getPkValue(), shop.get("region.id"));
        assertEquals(false, view.isVisible("flexpanelap"));
        view.getModel().setValue("shoptype", shopType.getPkValue());
        // shopregion takes the district id as text. The shop type fills area from arearange and
        // also fills channeltype. The district gives its parent city's citynumber, which is
        // cleared again when the region is cleared.
        view.getModel().setValue("shopregion", district.getPkValue().toString());
        assertEquals("100-200", shop.get("area"));
        assertEquals(channelType.getPkValue(), shop.get("channeltype.id"));
        assertEquals("0755", shop.get("citynumber"));
        view.getModel().setValue("shopregion", null);
        assertEquals(null, shop.get("citynumber"));
        view.getModel().setValue("shopregion", district.getPkValue().toString());
        // buttonap takes the longitude and the address from the device location.
        view.click("buttonap");
        assertEquals(0, new BigDecimal("113.95").compareTo(shop.getBigDecimal("longitude")));
        assertEquals("深圳市南山区科技园", shop.get("address"));

        view.getModel().setValue("name", "新店");
        view.invokeOperation("save");
        // After save the entry's shop is the new one, a success message is posted, and a form
        // opens showing the shop's name.
        assertEquals("新店", BusinessDataServiceHelper.loadSingle(entryId(bill, 0), "mem_market_costapplyentry").get("shop.name"));
        assertTrue(view.getMessages().contains("门店指定成功！"));
        assertEquals("新店", text(view.getLastChild(), "label_shopname"));
    }
}
