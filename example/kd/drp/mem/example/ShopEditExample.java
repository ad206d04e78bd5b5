/*
 * Runs the shop edit form end to end from plain code: it sets the request user, saves a channel
 * type, a shop type that points to it, and a province, city and district chain, then opens the
 * mem_shopmanage form as a new bill. The records must be saved first, because the form's fields
 * are filled with their primary keys. After the shop type, region and map point are set, it reads
 * the resulting fields back from the form's data entity and prints them.
 */
package kd.drp.mem.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.MapControl;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The project's start: does the host's part for the shop edit form. It stores a channel type, a
 * shop type and a chain of regions, opens the form with its plug-in, chooses the shop type and the
 * region, picks a point on the map and prints what the form then shows.
 */
public class ShopEditExample {
    public static void main(String[] args) {
        // Sets the request context's user to "1" before any record is saved or any form is opened,
        // so all later calls run as that user.
        RequestContext.get().setUserId("1");
        DynamicObject channelType = save("mem_channeltype", "number", "CT01", "name", "商超");
        DynamicObject shopType = save("mem_shoptype", "number", "ST01", "name", "旗舰店", "arearange", "100-200",
                "channeltype", channelType);
        DynamicObject province = save("bd_admindivision", "number", "44", "name", "广东省");
        // The city carries the parent link, the iscity flag and the city number, while the
        // district only points to the city.
        DynamicObject city = save("bd_admindivision", "number", "4403", "name", "深圳市", "parent", province,
                "iscity", true, "citynumber", "0755");
        DynamicObject district = save("bd_admindivision", "number", "440305", "name", "南山区", "parent", city);

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("mem_shopmanage");
        parameter.setBillStatus(BillOperationStatus.ADDNEW);
        FormView view = FormView.open(parameter);

        view.getModel().setValue("shoptype", shopType.getPkValue());
        // The region field is given the district's id as text, not the id object itself.
        view.getModel().setValue("shopregion", district.getPkValue().toString());
        Map<String, Object> point = new HashMap<>();
        point.put("province", "广东省");
        point.put("city", "深圳市");
        point.put("district", "南山区");
        point.put("address", "科技园科苑路15号");
        Map<String, Object> coordinate = new HashMap<>();
        // The BigDecimal values are built from text, so they keep exactly the three decimals
        // written rather than a binary double's approximation.
        coordinate.put("lng", new BigDecimal("113.953"));
        coordinate.put("lat", new BigDecimal("22.540"));
        // The coordinates sit in a nested map under "point", beside the province, city, district
        // and address text.
        point.put("point", coordinate);
        ((MapControl) view.getControl("shopmap")).select(point);

        // Every value printed below is read from this one data entity after the type, region and
        // map changes have been applied.
        DynamicObject shop = view.getModel().getDataEntity();
        System.out.println("channel type: " + shop.getString("channeltype.name"));
        System.out.println("area:         " + shop.getString("area"));
        System.out.println("city number:  " + shop.getString("citynumber"));
        System.out.println("address:      " + shop.getString("address"));
        System.out.println("coordinates:  " + shop.getBigDecimal("longitude") + ", " + shop.getBigDecimal("latitude"));
    }

    /**
     * Takes property names and values as alternating arguments; an odd count fails on values[i +
     * 1] with an index exception. It saves the one object and returns it so the caller can use its
     * primary key.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
