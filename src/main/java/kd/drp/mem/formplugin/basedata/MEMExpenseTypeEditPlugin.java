/*
 * Runs on the expense type edit form after data binding. It first sets the title label from the
 * show parameter's caption, or from the form configuration's caption if that is blank. It then
 * makes the record read-only in VIEW status. In EDIT status it also makes it read-only if any
 * mem_billconfig record refers to this expense type through the record's own id.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 描述: 费用类型表编辑界面插件
 * 模块: 市场部-基础资料
 */
@SdkDeprecated
public class MEMExpenseTypeEditPlugin extends AbstractFormPlugin {

    private void setBillStatus() {
        if(this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        }
        else if(this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            // The filter uses the record's own id, since this form edits the expense type itself.
            QFilter[] filter = MEMFilterUtil.getQFilter("expensetype", getModel().getValue("id"));
            //该费用类型已被单据配置引用时，单据只读
            if(QueryServiceHelper.exists("mem_billconfig", filter)){
                ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
            }
        }
    }
    
    /**
     * The method is not declared through a listener interface here and has an empty body, so it
     * changes nothing.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
    	
        
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label label = this.getControl("title");
        if (label != null) {
        	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        	String title = formShowParameter.getCaption();
        	if (StringUtils.isBlank(title)) {
        		title = formShowParameter.getFormConfig().getCaption().toString();
        	}
        	
        	label.setText(title);
        }
        // The status is set after the title, so the label is filled whatever status follows.
        this.setBillStatus();
    }

}
