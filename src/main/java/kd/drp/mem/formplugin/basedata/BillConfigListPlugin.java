/*
 * Adds batch creation to the bill configuration list. The batch-add toolbar item opens the
 * batch-add form in a new main tab and registers a close callback. When that form closes, the list
 * control reloads so the records just created appear.
 */
package kd.drp.mem.formplugin.basedata;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
  * 描述: 业务单据与项目配置-补充维度配置单
 * 模块: 市场部-基础资料  
 */
@SdkDeprecated
public class BillConfigListPlugin extends AbstractListPlugin {
	protected static final String BTN_BATCHADDNEW = "btnbatchaddnew";
	protected static final String BTN_EDIT = "btnedit";

	@Override
	public void itemClick (ItemClickEvent evt) {
		super.itemClick(evt);
		String eventKey = evt.getItemKey();
		// Only the batch-add item gets extra handling; every other item is handled only by the
		// base class.
		if(BTN_BATCHADDNEW.equals(eventKey)) {
			// 打开批量新增页面
			openBatchAddNewPage(evt);
		}
	}
	protected void openBatchAddNewPage(ItemClickEvent e) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("mem_billconfigbatchaddnew");
	    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	    parameter.getOpenStyle().setTargetKey("tabap");
	    // The action id set here must match the one compared in closedCallBack, or the list will
	    // not refresh.
	    parameter.setCloseCallBack(new CloseCallBack(this, "close"));
	    this.getView().showForm(parameter);
	}

	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// The match ignores case, so the reload still happens whatever case the action id comes
		// back in.
		if ("close".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
			BillList billList = this.getControl("billlistap");
			billList.refresh();
		}
	}

}
