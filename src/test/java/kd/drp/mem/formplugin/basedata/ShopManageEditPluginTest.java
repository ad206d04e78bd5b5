/*
 * Walks a new shop form through its dependent fields. A shop type fills the channel type and area,
 * a district region fills the city number, and the channel picker leaves out internal customers. A
 * channel fills its customer group, and a map pick fills the address and longitude. The test also
 * checks the locate button's client call, how the address parts are joined, and that clearing the
 * region clears the city number.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.MapControl;
import kd.bos.mvc.form.FormView;
import kd.drp.mem.HostTestCase;

public class ShopManageEditPluginTest extends HostTestCase {
    @Test
    public void shopTypeRegionChannelAndMapPickFillTheShop() {
        DynamicObject channelType = save("mem_channeltype", "number", "CT01", "name", "商超");
        // The shop type carries the area range and channel type that the form is expected to copy
        // onto the shop.
        DynamicObject shopType = save("mem_shoptype", "number", "ST01", "name", "旗舰店", "arearange", "100-200", "channeltype", channelType);
        DynamicObject province = save("bd_admindivision", "number", "44", "name", "广东省");
        // Only the city has iscity and a city number. The chosen region is the district one level
        // below it, so the city number has to come from an ancestor.
        DynamicObject city = save("bd_admindivision", "number", "4403", "name", "深圳市", "parent", province, "iscity", true, "citynumber", "0755");
        DynamicObject district = save("bd_admindivision", "number", "440305", "name", "南山区", "parent", city);
        DynamicObject group = save("mdr_customer_group", "number", "G1", "name", "华南");
        DynamicObject channel = save("mdr_customer", "number", "C1", "name", "渠道", "customergroup", group);
        // An internal-org customer, which the channel picker is expected to leave out.
        save("mdr_customer", "number", "C2", "name", "内部组织", "isinnerorg", true);

        FormView view = openBill("mem_shopmanage", null, BillOperationStatus.ADDNEW);
        view.getModel().setValue("shoptype", id(shopType));
        view.getModel().setValue("shopregion", String.valueOf(id(district)));
        // openF7 is called with row -1 for the header channel field and returns the keys the
        // picker offers.
        assertEquals(Collections.singletonList(id(channel)), view.openF7("channel", -1));
        view.getModel().setValue("channel", id(channel));
        Map<String, Object> point = new HashMap<>();
        point.put("province", "广东省");
        point.put("city", "深圳市");
        point.put("district", "南山区");
        point.put("address", "科技园");
        Map<String, Object> coordinate = new HashMap<>();
        coordinate.put("lng", new BigDecimal("113.95"));
        coordinate.put("lat", new BigDecimal("22.54"));
        point.put("point", coordinate);
        ((MapControl) view.getControl("shopmap")).select(point);
        view.click("btnlocate");
        // The last client call is read as [control key, method, argument array].
        Object[] call = view.getClientCalls().get(view.getClientCalls().size() - 1);
        assertEquals("shopmap.selectAddress", call[0] + "." + call[1]);
        // The first argument map is expected to hold province, city, district and address joined
        // with no separator.
        assertEquals("广东省深圳市南山区科技园", ((Map<?, ?>) ((Object[]) call[2])[0]).get("detailAddress"));

        DynamicObject shop = view.getModel().getDataEntity();
        assertEquals(id(channelType), shop.getLong("channeltype.id"));
        assertEquals("100-200", shop.getString("area"));
        assertEquals("0755", shop.getString("citynumber"));
        assertEquals(id(group), shop.getLong("channelgroup.id"));
        assertEquals("广东省深圳市南山区科技园", shop.getString("address"));
        // Uses compareTo rather than equals, so a difference in scale such as 113.95 against
        // 113.950000 does not fail the check.
        assertEquals(0, new BigDecimal("113.95").compareTo(shop.getBigDecimal("longitude")));

        // a pick without a district names the city once
        point.put("district", "");
        point.put("address", "宝安机场");
        ((MapControl) view.getControl("shopmap")).select(point);
        assertEquals("广东省深圳市宝安机场", view.getModel().getValue("address"));

        // clearing the region clears the city number
        view.getModel().setValue("shopregion", null);
        assertNull(view.getModel().getValue("citynumber"));
    }
}
