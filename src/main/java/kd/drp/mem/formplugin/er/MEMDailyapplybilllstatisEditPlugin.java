/*
 * Shows how many daily application bills sit in each status group and opens a filtered bill list
 * when a group's panel is clicked. afterBindData counts three groups (A or B, D alone, E or F)
 * into the labels "applynumber", "audidnotpassnumber" and "audidpassnumber". initialize registers
 * click listeners on the three flex panels. click maps each panel key to the "billstatus" value
 * that MEMDailyapplybillListPlugin turns back into the same status group.
 */
package kd.drp.mem.formplugin.er;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMDailyapplybilllstatisEditPlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("audidflex","unaudidflex","applyflex");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        QFilter qfilter;
        //申请中
        qfilter=new QFilter("billstatus", "=", "A");
        // or() joins the second condition to the same QFilter, so the count covers bills in either
        // status.
        qfilter.or("billstatus", "=", "B");
        getCountByBillstatus("applynumber", qfilter);
        //审批未通过
        qfilter=new QFilter("billstatus", "=", "D");
        getCountByBillstatus("audidnotpassnumber", qfilter);
        //审批通过
        qfilter=new QFilter("billstatus", "=", "E");
        qfilter.or("billstatus", "=", "F");
        getCountByBillstatus("audidpassnumber", qfilter);
    }

    private void getCountByBillstatus(String lb,QFilter billsQfilter) {
        // Counts by loading every matching bill with only the billstatus field and taking the
        // array length, so the cost grows with the number of bills.
        DynamicObject[] count =BusinessDataServiceHelper.load("er_dailyapplybill", "billstatus",billsQfilter.toArray());	 
        // With zero matches the label is not touched and keeps its designed text rather than
        // showing 0.
        if(count.length!=0){
        	Label control = this.getView().getControl(lb);
            control.setText(String.valueOf(count.length));    
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control=(Control) e.getSource();
        String key=control.getKey();
        // Keys other than the three registered panels match no case, and nothing opens.
        switch (key){
            case "applyflex":
                openDailyApplyBillList("apply");
                break;
            case "unaudidflex":
                openDailyApplyBillList("unaudid");
                break;
            case "audidflex":
                openDailyApplyBillList("audid");
                break;
        }
    }

    /**
     * 打开日常申请单列表
     */
    private void openDailyApplyBillList(String billstatus) {
            ListShowParameter parameter=new ListShowParameter();
            // The list plugin reads this parameter in createFilter, so the three strings passed
            // here must match the ones it compares against.
            parameter.setCustomParam("billstatus", billstatus);
            //表单标识
            parameter.setBillFormId("er_dailyapplybill");
            parameter.setFormId("bos_list");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);

    }
		
}
