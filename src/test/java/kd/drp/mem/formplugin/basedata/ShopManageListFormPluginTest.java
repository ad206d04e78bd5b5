/*
 * Exercises the shop list's batch change and coordinate update. open() stores the system parameter
 * with the given map value, one channel linked to the user and two shops on it, then opens the
 * list. Batch change is expected to report failure while still opening the change form with one
 * entry row per selected shop. Coordinate update either succeeds and refreshes the list once or,
 * in the second test, is refused with a message and no refresh.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.drp.mem.HostTestCase;

/** The shop list opens the batch change form for the selected shops and guards the coordinate update. */
public class ShopManageListFormPluginTest extends HostTestCase {
    private DynamicObject shop1;
    private DynamicObject shop2;

    private ListView open(String mapSecret) {
        save("mem_sys_params", "baidu_map_secret", mapSecret);
        DynamicObject channel = save("mdr_customer", "number", "C1", "name", "渠道一");
        // The enabled relation puts both shops inside the list's user scope, as
        // ShopManageListFilterFormPluginTest shows.
        save("mdr_cust_saler_relation", "customer", channel, "user", USER, "enable", "1");
        shop1 = save("mem_shopmanage", "number", "S1", "name", "一店", "channel", channel);
        shop2 = save("mem_shopmanage", "number", "S2", "name", "二店", "channel", channel);
        return openList("mem_shopmanage");
    }

    @Test
    public void batchChangeOpensTheChangeFormAndCoordinatesRefreshTheList() {
        ListView list = open("secret");
        list.getBillList().selectRows(id(shop1), id(shop2));
        // The operation result itself is unsuccessful; what is checked instead is the child form
        // it opens.
        assertFalse(list.invokeOperation("batchchange").isSuccess());
        FormView change = list.getLastChild();
        assertEquals("mem_shopbatchchange", change.getFormShowParameter().getFormId());
        assertEquals(2, change.getModel().getEntryRowCount("entryentity"));

        // The count is read before the operation, so exactly one refresh is checked.
        int refreshed = list.getBillList().getRefreshCount();
        assertTrue(list.invokeOperation("updatecoordinate").isSuccess());
        assertEquals(refreshed + 1, list.getBillList().getRefreshCount());
    }

    @Test
    public void coordinatesAreRefusedWithoutTheMapSecret() {
        ListView list = open("");
        int refreshed = list.getBillList().getRefreshCount();
        // The refusal arrives as a thrown KDBizException, not as an unsuccessful result, so fail()
        // runs if the call returns.
        try {
            list.invokeOperation("updatecoordinate");
            fail();
        } catch (KDBizException e) {
            assertEquals("请先维护营销费用系统参数百度地图密钥参数值！", e.getMessage());
        }
        // After the refusal the refresh count is unchanged.
        assertEquals(refreshed, list.getBillList().getRefreshCount());
    }
}
