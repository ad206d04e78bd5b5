/*
 * Mobile bill form plugin whose only override, afterCreateNewData, just calls the
 * MEMBillFormMobPlugin version.
 */
package kd.drp.mem.formplugin.cost;

import java.util.EventObject;

import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class CostCustomerListMobPlugin extends MEMBillFormMobPlugin{
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }
}
