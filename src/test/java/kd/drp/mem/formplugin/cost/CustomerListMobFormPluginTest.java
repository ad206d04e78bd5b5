/*
 * Tests the mobile customer statistics list. Customers authorized to the default drp user's owner
 * each get one row. Each row carries counts, a line on entries without a shop, and coloured count
 * labels. The menu opens the bill list, and the statistics button opens the execution list for the
 * selected customer. The search narrows the rows by partial name.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;

public class CustomerListMobFormPluginTest extends CostMobTestCase {
    @Test
    public void oneRowPerCustomerWithCountsAndColours() {
        DynamicObject owner = save("mdr_customer", "name", "总部");
        DynamicObject user = save("bos_user", "id", USER, "name", "张三");
        // isdefault makes this the user's drp record, whose owner decides which customers are
        // listed.
        save("dbd_drp_user", "sysuser", user, "owner", owner, "isdefault", true);
        DynamicObject alpha = save("mdr_customer", "name", "Alpha");
        DynamicObject beta = save("mdr_customer", "name", "Beta");
        save("mdr_customer_authorize", "authowner", owner, "customer", alpha);
        save("mdr_customer_authorize", "authowner", owner, "customer", beta);
        DynamicObject type = typeToExecute("陈列费");
        // The trailing null gives the first customer's bill one entry without a shop.
        DynamicObject a = apply(alpha, type, -1, 5, shop(alpha, "A店", "0", "0"), shop(alpha, "B店", "0", "0"), null);
        apply(beta, type, -1, 5, shop(beta, "C店", "0", "0"));
        // Two executions on the same entry of the first customer's bill.
        execute(entryId(a, 0));
        execute(entryId(a, 0));

        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId("mem_customer_list_stamob");
        FormView view = FormView.open(p);
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 0);
        assertEquals("Alpha", row.get("customername"));
        assertEquals(3, row.get("expensetype"));
        assertEquals(2, row.get("executorylist"));
        // The text counts the first customer's shopless entry.
        assertEquals("共 1 项未指定门店", row.get("shoptxt"));
        row = view.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals(1, row.get("executorylist"));
        assertEquals("门店已全部指定", row.get("shoptxt"));
        // the second row's count label in the second colour
        Map<?, ?> colour = (Map<?, ?>) ((Map<?, ?>) ((Object[]) view.getClientCalls().get(3)[2])[1]).get("labelap2");
        assertEquals("#F3974E", colour.get("fc"));
        assertEquals("1", colour.get("text"));

        view.click("menu");
        assertEquals("mem_cost_apply_listmob", view.getLastChild().getFormShowParameter().getFormId());
        ((CardEntry) view.getControl("entryentity")).clickRow(1);
        view.click("cusinfostatistics");
        assertEquals("mem_costexecute_listmob", view.getLastShownForm().getFormId());
        assertEquals(beta.getPkValue().toString(), param(view.getLastShownForm(), "customerId"));

        ((MobileSearch) view.getControl("mobilesearchap")).search("Bet");
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
    }
}
