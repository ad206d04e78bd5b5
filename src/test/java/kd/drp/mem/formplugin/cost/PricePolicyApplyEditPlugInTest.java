/*
 * Covers the price-policy apply bill opened as a new bill. Its defaults and pickers are scoped to
 * the user's owner customer. Rows are priced against the item's reference price and the owner's
 * enabled price policy, and the header dates come from the rows. Dates are checked on entry, and a
 * long text field is capped on save. open() must run first in each test, because it builds the
 * records and assigns the fields the assertions read.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.drp.mem.common.DateUtil;

public class PricePolicyApplyEditPlugInTest extends CostPcTestCase {
    /**
     * Set by open(). Each non-matching record (a second org, customer, shop and item) is saved but
     * not kept, so the pickers can be shown to exclude it.
     */
    private DynamicObject dept, owner, customer, shop, item, baseUnit, assistUnit;
    private FormView view;
    private IDataModel model;

    private void open() {
        dept = userDept();
        save("bos_adminorg", "name", "华北办");
        owner = save("mdr_customer", "name", "渠道商");
        // Makes owner the current user's default, which the new bill takes as its owner.
        save("dbd_drp_user", "sysuser", USER, "owner", owner, "isdefault", true);
        customer = save("mdr_customer", "name", "华润");
        save("mdr_customer", "name", "别家");
        // The authorization ties the customer to owner and carries group KA, which the bill copies
        // into customergroup once that customer is chosen.
        save("mdr_customer_authorize", "authowner", owner, "customer", customer,
                "customergroup", save("mdr_customer_group", "name", "KA"));
        shop = save("mem_shopmanage", "name", "一号店", "channel", customer);
        save("mem_shopmanage", "name", "二号店");
        baseUnit = save("bd_measureunits", "name", "瓶");
        assistUnit = save("bd_measureunits", "name", "箱");
        item = save("mdr_item_info", "name", "可乐", "referenceprice", new BigDecimal("5"), "baseunit", baseUnit,
                "assistunit", assistUnit, "isonsell", true);
        save("mdr_item_info", "name", "雪碧");
        // Policy price 4.2 for the item in its base unit, under owner with enable set to 1.
        DynamicObject policy = record("mdr_pricepolicy", "owner", owner, "enable", "1");
        row(policy, "entryentity", "item", item, "unit", baseUnit, "price", new BigDecimal("4.2"));
        save(policy);
        view = openBill("mem_price_policy_apply", null, BillOperationStatus.ADDNEW);
        model = view.getModel();
    }

    private static Date day(int fromToday) {
        // Adds whole days plus one hour to DateUtil.getDayFirst of now, which keeps each date off
        // the day boundary; for example, day(3) falls three days ahead at one hour past that first
        // instant.
        return new Date(DateUtil.getDayFirst(new Date()).getTime() + fromToday * 86400000L + 3600000L);
    }

    private static void assertAmount(String expected, Object actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    public void rowsArePricedWithMarginsAndGiveTheHeaderDates() {
        open();
        assertEquals(id(owner), model.getDataEntity().getLong("owner.id"));
        // The owner is filled from the user's default link and cannot be edited.
        assertFalse(view.isEnable("owner"));
        model.setValue("customer", id(customer));
        assertEquals("KA", model.getValue("customergroup"));

        model.batchCreateNewEntryRow("itementry", 2);
        model.setValue("itemid", id(item), 0);
        DynamicObject row = model.getEntryRowEntity("itementry", 0);
        assertEquals("可乐", row.getString("itemname"));
        assertEquals(id(baseUnit), row.getLong("measureunit.id"));
        // The reference price of 5 comes from the item, and the monthly policy price of 4.2 from
        // the owner's policy.
        assertAmount("5", row.get("refprice"));
        assertAmount("4.2", row.get("monthlypolicyprice"));
        model.setValue("applyprice", new BigDecimal("3.5"), 0);
        model.setValue("quantity", new BigDecimal("10"), 0);
        // The per-unit margin is 4.2 - 3.5 = 0.7, and the quantity of 10 makes the amount margin
        // 7.
        assertAmount("0.7", row.get("pricemagrin"));
        assertAmount("7", row.get("amountmagrin"));

        model.setValue("policystarttime", day(3), 0);
        model.setValue("policyendtime", day(10), 0);
        model.setValue("policystarttime", day(1), 1);
        model.setValue("policyendtime", day(5), 1);
        // The header start is the earliest row start (day 1 of days 3 and 1), and the header end
        // is the latest row end (day 10 of days 10 and 5).
        assertEquals(day(1), model.getValue("starttime"));
        assertEquals(day(10), model.getValue("endtime"));

        char[] text = new char[2100];
        Arrays.fill(text, '竞');
        // 2100 characters go in, and after save the stored text is 2000 long.
        model.setValue("competitionstatus", new String(text));
        view.invokeOperation("save");
        assertEquals(2000, DataStore.get().load("mem_price_policy_apply", model.getDataEntity().getPkValue())
                .getString("competitionstatus").length());
    }

    @Test
    public void pickersAreFilteredAndAskForTheCustomerOrItemFirst() {
        open();
        model.createNewEntryRow("itementry");
        // With no customer chosen yet, the shop and item pickers both return null and each posts
        // the same ask-for-customer message. The unit picker asks for an item instead.
        assertNull(view.openF7("shopid", 0));
        assertNull(view.openF7("itemid", 0));
        assertEquals(Arrays.asList("请先选择客户", "请先选择客户"), view.getMessages());
        assertNull(view.openF7("measureunit", 0));
        assertEquals("请先选择商品", view.getMessages().get(2));
        // Header pickers, opened at row -1, offer only the owner, the user's department, and the
        // customer authorized to the owner.
        assertEquals(Collections.singletonList(owner.getPkValue()), view.openF7("owner", -1));
        assertEquals(Collections.singletonList(dept.getPkValue()), view.openF7("org", -1));
        assertEquals(Collections.singletonList(customer.getPkValue()), view.openF7("customer", -1));

        model.setValue("customer", id(customer));
        model.createNewEntryRow("itementry");
        // Once the customer is set, only the shop whose channel is that customer is offered, and
        // only the item marked on sale.
        assertEquals(Collections.singletonList(shop.getPkValue()), view.openF7("shopid", 0));
        assertEquals(Collections.singletonList(item.getPkValue()), view.openF7("itemid", 0));
        model.setValue("itemid", id(item), 0);
        // Units are offered in order: the base unit, then the assist unit.
        assertEquals(Arrays.asList(baseUnit.getPkValue(), assistUnit.getPkValue()), view.openF7("measureunit", 0));
    }

    @Test
    public void datesBeforeTodayOrInTheWrongOrderAreRefused() {
        open();
        model.createNewEntryRow("itementry");
        model.setValue("policystarttime", day(-1), 0);
        assertEquals("第1行开始日期不能小于当前日期.", view.getMessages().get(0));
        // A row start before today is refused with a message naming the row, and the value is
        // cleared.
        assertNull(model.getValue("policystarttime", 0));

        model.setValue("policystarttime", day(5), 0);
        model.setValue("policyendtime", day(2), 0);
        assertEquals("政策结束日期 不能早于 政策开始日期,请重新选择。", view.getMessages().get(1));
        // An end before the start is cleared, and the header end stays empty because no row holds
        // an end.
        assertNull(model.getValue("policyendtime", 0));
        assertNull(model.getValue("endtime"));

        model.setValue("starttime", day(5));
        model.setValue("endtime", day(2));
        // The header dates get the same order check with their own message, and the end is
        // cleared.
        assertEquals("活动开始日期 不能晚于 活动结束日期,请重新选择。", view.getMessages().get(2));
        assertNull(model.getValue("endtime"));
    }
}
