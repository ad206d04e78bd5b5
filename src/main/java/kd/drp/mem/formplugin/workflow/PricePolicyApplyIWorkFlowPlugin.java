/*
 * Workflow condition for a price policy apply bill. It is true when any item entry's reference
 * price exceeds its applied price, and otherwise false, including when the query returns no rows.
 */
package kd.drp.mem.formplugin.workflow;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class PricePolicyApplyIWorkFlowPlugin implements IWorkflowPlugin {
    public boolean hasTrueCondition(AgentExecution agentExecution) {
        String key = agentExecution.getBusinessKey();
        QFilter f = new QFilter("id","=",key);
        String selectFields = "id,itementry.refprice,itementry.applyprice";
        // Selecting entry fields yields one row per item entry, so the loop checks each entry line
        // of the bill.
        DynamicObjectCollection items = QueryServiceHelper.query("mem_price_policy_apply",selectFields,f.toArray());
        for(int i =0 ; i < items.size();i++) {
            DynamicObject item = items.get(i);
            BigDecimal refPrice = item.getBigDecimal("itementry.refprice");
            BigDecimal applyprice = item.getBigDecimal("itementry.applyprice");
            // For example, refprice 10 and applyprice 8 give compareTo 1 and return true. Equal
            // prices do not count.
            if (refPrice.compareTo(applyprice) > 0 ) {
                return true;
            }
        }
        return false;
    }
}
