/*
 * Restricts the trip reimbursement bill list to a status group chosen by the "billstatus"
 * parameter that MEMTripreimbursebillstatisEditPlugin passes when opening it. setFilter lets the
 * parent apply its filters first. It then sets the list built by createFilter on the event,
 * skipping that step when the list is null.
 */
package kd.drp.mem.formplugin.er;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMTripReimburseBillListPlugin extends MEMERListPlugin {

	@Override
    public void setFilter(SetFilterEvent e) {
       super.setFilter(e);
    	 //如果打开时存在状态属性the status，则过滤
        //创建过滤 根据不同的单据状态过滤
        List<QFilter> qfilter = createFilter(e);
        //判定自定义过滤的集合不为空
        if(qfilter!=null){
            //将过滤条件加入到事件中
            e.setQFilters(qfilter);
        }
    }

    /**
     * 根据不同的单据状态创建不同的过滤条件
     */
    private List<QFilter> createFilter(SetFilterEvent e) {
        //获取主界面表单this 视图（View）为主表单 封装的便于处理表单的对象，方便Java常规程序对表单的操作
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //自定义参数集合
        Map<String,Object> customParams = formShowParameter.getCustomParams();
        //返回的过滤条件
        List<QFilter> defaultFilter=new ArrayList<QFilter>();
        //单据过滤集
        List<String> billsCollection=new ArrayList<String>();
        // Only "apply" (statuses A and B) and "audid" (statuses E and F) build a filter. Any other
        // value returns null.
        Object billstatusObject = customParams.get("billstatus");
        // A list opened without this parameter goes straight to the null return and is not
        // filtered by status.
        if(billstatusObject!=null){
        String billStatus = billstatusObject.toString();
        //添加状态为A,B的 过滤条件
        if("apply".equals(billStatus)){
            billsCollection.add("A");
            billsCollection.add("B");
            // Both codes go into one "in" condition, so "apply" shows bills in status A as well as
            // B.
            defaultFilter.add(new QFilter("billstatus", "in", billsCollection));
            return defaultFilter;
        }else{
            if("audid".equals(billStatus)){
                billsCollection.add("E");
                billsCollection.add("F");
                defaultFilter.add(new QFilter("billstatus", "in", billsCollection));
                return defaultFilter;
            }
        }
        }
		// Null tells setFilter to leave the event's filters as the parent set them.
		return null;
    }

}
