/*
 * Makes a channel-type record opened from the list show as a modal dialog, after the base list
 * plugin has prepared the parameter.
 */
package kd.drp.mem.formplugin.basedata;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.sdk.annotation.SdkDeprecated;

/**
  * 描述: 渠道类型
 * 模块: 市场部-基础资料  
 */
@SdkDeprecated
public class ChannelTypeListPlugin extends MEMListPlugin {

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter parameter = e.getParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
	}
}
