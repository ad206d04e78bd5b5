/*
 * Checks the query filter built by CostApplyFilterPlugin. The signed-in user's dbd_drp_user record
 * names an owner and a region. A bill passes only when its customer is authorized to that owner
 * and lies in the region or one of its children. Three bills cover the cases: inside the region
 * and authorized, authorized but in another region, and inside the region but not authorized.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.util.QueryUtil;

public class CostApplyFilterPluginTest extends CostPcTestCase {
    @Test
    public void cardCountsTheBillsOfTheCustomersInTheUsersRegions() {
        userDept();
        DynamicObject owner = save("mdr_customer", "name", "渠道商");
        DynamicObject region = save("mdr_saleregion", "name", "华南");
        // This is a child region, so the filter must reach regions below the user's own.
        DynamicObject subRegion = save("mdr_saleregion", "name", "深圳", "parent", region);
        save("dbd_drp_user", "sysuser", USER, "owner", owner, "region", region);
        DynamicObject inRegion = save("mdr_customer", "name", "华润", "region", subRegion);
        DynamicObject elsewhere = save("mdr_customer", "name", "永辉", "region", save("mdr_saleregion", "name", "华北"));
        DynamicObject notAuthorized = save("mdr_customer", "name", "沃尔玛", "region", subRegion);
        save("mdr_customer_authorize", "authowner", owner, "customer", inRegion);
        save("mdr_customer_authorize", "authowner", owner, "customer", elsewhere);
        DynamicObject counted = save("mem_market_cost_apply", "customer", inRegion);
        save("mem_market_cost_apply", "customer", elsewhere);
        save("mem_market_cost_apply", "customer", notAuthorized);

        // The filter is run against the store, and exactly the first bill's id must come back.
        QFilter filter = new CostApplyFilterPlugin().getCustomFilter();
        assertEquals(Collections.singletonList(counted.getPkValue()),
                QueryUtil.toList(QueryServiceHelper.query("mem_market_cost_apply", "id", filter.toArray()), "id"));
    }
}
