/*
 * Checks the shop list's scope. Channel C1 is linked to user 7 by an enabled relation, C2 by a
 * disabled one, and C3 to another user. Only the shop of C1 is expected in the list.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.drp.mem.HostTestCase;

/** The shop list shows only the shops of channels linked to the user in enabled relations. */
public class ShopManageListFilterFormPluginTest extends HostTestCase {
    @Test
    public void listShowsShopsOfTheUsersEnabledChannels() {
        DynamicObject mine = save("mdr_customer", "number", "C1", "name", "渠道一");
        DynamicObject disabled = save("mdr_customer", "number", "C2", "name", "渠道二");
        DynamicObject others = save("mdr_customer", "number", "C3", "name", "渠道三");
        save("mdr_cust_saler_relation", "customer", mine, "user", USER, "enable", "1");
        save("mdr_cust_saler_relation", "customer", disabled, "user", USER, "enable", "0");
        // USER + 1 stands for another user, whose channel must not appear in this user's list.
        save("mdr_cust_saler_relation", "customer", others, "user", USER + 1, "enable", "1");
        DynamicObject shop = save("mem_shopmanage", "number", "S1", "name", "一店", "channel", mine);
        save("mem_shopmanage", "number", "S2", "name", "二店", "channel", disabled);
        save("mem_shopmanage", "number", "S3", "name", "三店", "channel", others);

        // Each assertion opens a fresh list, so the scope filter is applied on each open.
        assertEquals(1, openList("mem_shopmanage").getBillList().getRows().size());
        assertEquals(id(shop), openList("mem_shopmanage").getBillList().getRows().get(0).getPkValue());
    }
}
