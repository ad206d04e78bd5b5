/*
 * Before the system parameter form opens, sets its primary key to the id of a "mem_sys_params"
 * record, so the form loads that record instead of opening blank.
 */
package kd.drp.mem.formplugin.sys;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.formplugin.basedata.MEMBillFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMSysParamsPlugin extends MEMBillFormPlugin{
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BaseShowParameter params = (BaseShowParameter)e.getSource();
        params.setPkId(getPkId());
    }

    private Object getPkId(){
       // With no filter, queryOne takes whichever row the query yields. An empty table gives null,
       // so the form opens with a null pkId.
       DynamicObject  one =  QueryServiceHelper.queryOne("mem_sys_params", "id", null);
        if(one == null){
            return null;
        }
        return one.get("id");
    }


}
