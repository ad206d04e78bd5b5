/*
 * Opens each bill shown from this list in a modal window, setting the show type after the base
 * class has handled the same event.
 */
package kd.drp.mem.formplugin.basedata;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 门店性质列表页面
 *
 */
@SdkDeprecated
public class ShopTypeListPlugin  extends MEMListPlugin{

	/**
	 * 打开单据前设置为模态窗口显示
	 * @param e
	 */
	@Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter parameter = e.getParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
	 }	
	
}
