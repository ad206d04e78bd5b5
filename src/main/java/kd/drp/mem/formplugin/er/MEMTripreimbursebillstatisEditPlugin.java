/*
 * Counts trip reimbursement bills in the A-or-B and E-or-F status groups into the "applynumber"
 * and "audidpassnumber" labels once data is bound. It also opens the matching bill list when a
 * group's panel is clicked. initialize hooks "applyflex" and "audidflex". click passes "apply" or
 * "audid" as the "billstatus" custom parameter, which MEMTripReimburseBillListPlugin maps back to
 * the same status codes.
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

/**
 * 行程报销单
 */
@SdkDeprecated
public class MEMTripreimbursebillstatisEditPlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("audidflex","applyflex");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        QFilter qfilter;
        //申请中
        qfilter=new QFilter("billstatus", "=", "A");
        // or() adds B to the same filter, so the count is of bills in either status.
        qfilter.or("billstatus", "=", "B");
        getCountByBillstatus("applynumber", qfilter);
        //审批通过
        qfilter=new QFilter("billstatus", "=", "E");
        qfilter.or("billstatus", "=", "F");
        getCountByBillstatus("audidpassnumber", qfilter);

    }

    private void getCountByBillstatus(String lb,QFilter billsQfilter) {
        // The count is the length of the loaded array; only billstatus is loaded for each matching
        // bill.
        DynamicObject[] count =BusinessDataServiceHelper.load("er_tripreimbursebill", "billstatus",billsQfilter.toArray());	 
        // When nothing matches, the label keeps its current text instead of showing 0.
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
        switch (key){
            case "applyflex":
                openTripReimburseBillList("apply");
                break;
            case "audidflex":
                openTripReimburseBillList("audid");
                break;
        }
    }

    /**
     * 打开行程报销单列表
     */
    private void openTripReimburseBillList(String billstatus) {
            ListShowParameter parameter=new ListShowParameter();
            //添加自定义参数
            parameter.setCustomParam("billstatus", billstatus);
            //表单标识
            parameter.setBillFormId("er_tripreimbursebill");
            parameter.setFormId("bos_list");
            // Each click opens another tab on the main page, even when the same list is already
            // open.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
    }
}
