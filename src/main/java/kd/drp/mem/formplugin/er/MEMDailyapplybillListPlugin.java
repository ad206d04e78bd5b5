/*
 * Narrows the daily application bill list by the "billstatus" custom parameter it was opened with;
 * the statistics form's flex panels pass "apply", "unaudid" or "audid". setFilter first runs the
 * parent's filter step. It then asks createFilter for a status filter and sets that filter on the
 * event only when one is built.
 */
package kd.drp.mem.formplugin.er;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 日常申请单
 */
@SdkDeprecated
public class MEMDailyapplybillListPlugin extends MEMERListPlugin {

	@Override
    public void setFilter(SetFilterEvent e) {
       super.setFilter(e);
        // A null result means no "billstatus" parameter was passed, so the event keeps whatever
        // super.setFilter left on it.
        List<QFilter> qfilter = createFilter(e);
        if(qfilter!=null){
        	e.setQFilters(qfilter);
        }
    }

    /**
     * 根据不同的单据状态创建不同的过滤条件
     */
    private List<QFilter> createFilter(SetFilterEvent e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //自定义参数集合
        Map<String,Object> customParams = formShowParameter.getCustomParams();
        //返回的过滤条件
        List<QFilter> defaultFilter=new ArrayList<QFilter>();
        //单据过滤集
        List<String> billsCollection=new ArrayList<String>();
        // The value is read with toString, so any object type works. "apply" maps to A and B,
        // "unaudid" maps to D, and every other non-null value, "audid" included, falls to E and F.
        Object billstatusObject = customParams.get("billstatus");
        if(billstatusObject!=null){
        String billStatus = billstatusObject.toString();
        //添加状态为A,B的 过滤条件
        if("apply".equals(billStatus)){
            billsCollection.add("A");
            billsCollection.add("B");
            defaultFilter.add(new QFilter("billstatus", "in", billsCollection));
            return defaultFilter;
        }else{
            if("unaudid".equals(billStatus)){
                billsCollection.add("D");
                defaultFilter.add(new QFilter("billstatus", "in", billsCollection));
                return defaultFilter;
            }else{
                // This branch also catches unknown values, e.g. "xyz" still yields a billstatus in
                // (E, F) filter.
                billsCollection.add("E");
                billsCollection.add("F");
                defaultFilter.add(new QFilter("billstatus", "in", billsCollection));
                return defaultFilter;
            }
        }
      
        }
		return null;
    }
}
