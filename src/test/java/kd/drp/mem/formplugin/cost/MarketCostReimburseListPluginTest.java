/*
 * Checks that the reimbursement list keeps only bills of the user's department. It also checks
 * that the execution-detail operation opens the detail form for the selected bill's source apply.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class MarketCostReimburseListPluginTest extends CostPcTestCase {
    @Test
    public void listKeepsTheUsersBillsAndOpensTheSourceApplysExecutions() {
        DynamicObject dept = userDept();
        DynamicObject apply = apply(dept, "E", "B", "一号店", "二号店");
        // Only the second entry is executed, yet the detail form still lists both shops of the
        // apply.
        execute(entryId(apply, 1));
        DynamicObject mine = save("mem_market_cost_reimburse", "dept", dept, "sourcebillid", apply.getPkValue());
        // A bill under another org, expected to be filtered out of the list.
        save("mem_market_cost_reimburse", "dept", save("bos_adminorg", "name", "华北办"));

        ListView list = openList("mem_market_cost_reimburse");
        assertEquals(1, list.getBillList().getRows().size());
        list.getBillList().selectRows(mine.getPkValue());
        list.invokeOperation("viewexecdetail");
        assertEquals(apply.getPkValue().toString(), list.getLastShownForm().getCustomParam("COST_APPLY_BILLID").toString());
        FormView detail = list.getLastChild();
        assertEquals("mem_costexecute_detail", detail.getFormShowParameter().getFormId());
        // Two shop rows appear, one per apply entry, whether executed or not.
        assertEquals(2, detail.getModel().getEntryRowCount("shopentryentity"));
    }
}
