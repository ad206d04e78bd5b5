/*
 * Tests the mobile cost-apply detail form. openDetail saves a customer and a bill with two
 * entries: entry 0 has a shop, and entry 1 has no shop but has an item with a title. It then opens
 * the detail form in view mode. The tests check the header labels and the keyword search over
 * entries. They also check that clicking a row opens the execution form when the row has a shop,
 * and otherwise opens a shop picker whose return is written back to the entry. Rows outside their
 * entry dates only produce a message.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CostApplyDetailMobFormPluginTest extends CostMobTestCase {
    private DynamicObject customer;
    private DynamicObject bill;

    /** A bill with one entry at shop "A店" and one without a shop (item 可乐), running from..to. */
    private FormView openDetail(int from, int to) {
        customer = save("mdr_customer", "name", "华润");
        // The trailing null makes entry 1 shopless; entry 0 gets the shop.
        bill = apply(customer, save("mem_expensetype", "name", "陈列费"), from, to, shop(customer, "A店", "0", "0"), null);
        bill.getDynamicObjectCollection("entryentity").get(1).set("iteminfo", save("mdr_item_info", "name", "可乐", "title", "冰镇可乐"));
        // Three decimals on purpose, so the label must show the rounded two-decimal form.
        bill.set("totalamount", new BigDecimal("12.345"));
        save(bill);
        return openMob("mem_cost_apply_detailmob", bill.getPkValue());
    }

    private static void search(FormView view, String text) {
        ((MobileSearch) view.getControl("search")).search(text);
    }

    @Test
    public void rowExecutesOrAsksForShopFirst() {
        FormView view = openDetail(-1, 5);
        assertEquals("华润", text(view, "lb_customer"));
        assertEquals("陈列费", text(view, "lb_expensetype"));
        // 12.345 is shown as 12.35: rounded to two places and prefixed with the currency sign.
        assertEquals("￥12.35", text(view, "lb_totalamount"));
        search(view, "可乐");
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        // An empty search brings back every entry row.
        search(view, "");
        assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
        // with the split parameter on, an item is found by its title
        save("mem_sys_params", "splitmdeapp", true);
        search(view, "冰镇");
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        search(view, "");

        // rows by shop name: the entry without a shop first
        CardEntry cards = view.getControl("entryentity");
        // Card row 1 is bill entry 0 (the one with a shop), because the shopless entry sorts
        // first.
        cards.clickRow(1);
        FormView exec = view.getLastChild();
        assertEquals("mem_costexecute_editmob", exec.getFormShowParameter().getFormId());
        assertEquals("A店", text(exec, "label_shopname"));

        cards.clickRow(0);
        FormView picker = view.getLastChild();
        assertEquals("mem_shopmanlistmob", picker.getFormShowParameter().getFormId());
        // Card row 0 is bill entry 1, so the picker receives that entry's id as a string.
        assertEquals(String.valueOf(entryId(bill, 1)), param(picker.getFormShowParameter(), "entryId"));
        DynamicObject chosen = shop(customer, "B店", "0", "0");
        // The chosen shop is written to the stored entry row only once the picker closes, which
        // the load from the store below confirms.
        picker.returnDataToParent(chosen.getPkValue());
        picker.close();
        assertEquals(chosen.getPkValue(), BusinessDataServiceHelper.loadSingle(entryId(bill, 1), "mem_market_costapplyentry").get("shop.id"));
        assertTrue(view.getMessages().contains("门店指定成功！"));
    }

    @Test
    public void entryOutsideItsDatesIsNotExecuted() {
        // from = 1 means the entry starts tomorrow, so executing today is refused.
        FormView view = openDetail(1, 5);
        ((CardEntry) view.getControl("entryentity")).clickRow(1);
        assertTrue(view.getMessages().contains("活动时间未到，不允许执行"));

        // A range from five days ago to yesterday has already ended.
        view = openDetail(-5, -1);
        ((CardEntry) view.getControl("entryentity")).clickRow(1);
        assertTrue(view.getMessages().contains("活动时间结束，不允许执行"));
        // Neither refused click may open a form.
        assertTrue(view.getShownForms().isEmpty());
    }
}
