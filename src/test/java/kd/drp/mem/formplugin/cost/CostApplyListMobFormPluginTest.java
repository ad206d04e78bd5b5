/*
 * Tests the mobile cost-apply list. openList puts the signed-in user in a department and saves
 * four bills for that department. Two are audited and running today, one runs next month, and one
 * is reset to draft. The list shows by default only the audited bills running today; the date
 * filter, keyword search and reset change that set. The count label follows the rows.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;

public class CostApplyListMobFormPluginTest extends CostMobTestCase {
    private DynamicObject now;
    private DynamicObject later;
    private DynamicObject other;

    /** The user's department holds two audited bills running today, one next month and an unaudited one. */
    private FormView openList() {
        DynamicObject dept = save("bos_adminorg", "name", "华南办");
        DynamicObject user = record("bos_user", "id", USER, "name", "张三");
        row(user, "entryentity", "dpt", dept);
        save(user);
        DynamicObject type = typeToExecute("陈列费");
        // apply stores the bill as audited ("E") with begin and end dates relative to today.
        now = apply(save("mdr_customer", "name", "华润"), type, -1, 5);
        later = apply(save("mdr_customer", "name", "永辉"), type, 30, 40);
        DynamicObject draft = apply(save("mdr_customer", "name", "大润发"), type, -1, 5);
        other = apply(save("mdr_customer", "name", "沃尔玛"), type, -3, 3);
        // apply sets no department, so each bill is given one here and saved again.
        for (DynamicObject bill : Arrays.asList(now, later, draft, other)) {
            bill.set("dept", dept);
            save(bill);
        }
        // The draft is changed after the loop so that it still carries the department but drops
        // out on status.
        draft.set("billstatus", "A");
        save(draft);
        return openMob("mem_cost_apply_listmob", null);
    }

    /**
     * Row primary keys in the order the list shows them.
     */
    private static List<Object> rows(FormView view) {
        return ((BillList) view.getControl("billlist")).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void listFollowsDateWindowKeywordAndStatus() {
        FormView view = openList();
        // By default only bills running today appear: the next-month bill and the draft are
        // excluded.
        assertEquals(Arrays.asList(other.getPkValue(), now.getPkValue()), rows(view));
        assertEquals("2", text(view, "count"));
        // The date filter panel stays hidden until the dropdown button is clicked.
        assertEquals(false, view.isVisible("excutetimefilter"));
        view.click("dropdownbutton");
        assertEquals(true, view.isVisible("excutetimefilter"));

        // Widening to ten days back through sixty days ahead brings in the next-month bill.
        view.getModel().setValue("begindate", day(-10));
        view.getModel().setValue("enddate", day(60));
        assertEquals(Arrays.asList(other.getPkValue(), later.getPkValue(), now.getPkValue()), rows(view));
        assertEquals("3", text(view, "count"));
        ((MobileSearch) view.getControl("mobilesearchap")).search(" 永辉 ");
        assertEquals(Collections.singletonList(later.getPkValue()), rows(view));
        assertEquals("1", text(view, "count"));

        // The view state mimics a selected list row holding the next-month bill before the info
        // button is clicked.
        LinkedHashMap<String, Object> state = new LinkedHashMap<>();
        state.put("selDatas", Collections.singletonList(Collections.singletonList(later.getPkValue())));
        view.setViewState("billlist", state);
        view.click("costapplyinfo");
        assertEquals("AP-永辉", text(view.getLastChild(), "lb_billno"));
        view.click("customerbutton");
        assertEquals("mem_customer_list_stamob", view.getLastShownForm().getFormId());
        // The customer list receives the begin date chosen in the filter.
        assertEquals(day(-10), param(view.getLastShownForm(), "beginDate"));
    }

    @Test
    public void endBeforeBeginIsRefusedAndResetShowsToday() {
        FormView view = openList();
        // Setting an end date before the begin date is refused with a message, and the end date is
        // cleared.
        view.getModel().setValue("begindate", day(20));
        view.getModel().setValue("enddate", day(10));
        assertTrue(view.getMessages().contains("结束日期必须大于开始日期"));
        assertNull(view.getModel().getValue("enddate"));

        // Reset clears the dates, and the list returns to the default of today's audited bills.
        view.click("resetbutton");
        assertNull(view.getModel().getValue("begindate"));
        assertEquals(Arrays.asList(other.getPkValue(), now.getPkValue()), rows(view));
    }
}
