/*
 * Opens expense-type records from the tree list as modal dialogs. The base tree-list handling runs
 * first, and then the show type is replaced.
 */
package kd.drp.mem.formplugin.basedata;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
  * 描述: 费用类别树
 * 模块: 市场部-基础资料  
 */
@SdkDeprecated
public class MEMExpenseTypeTreeListPlugin extends StandardTreeListPlugin {

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter parameter = e.getParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
	}
}
