/*
 * Keeps the supplementary-dimension entry of a business bill and item configuration in step with
 * the enabled field-name records, and then locks some of its cells. afterBindData first runs
 * loadEntry to rebuild the entry rows. It then sets the title label and makes the bill read-only
 * when the rules in setBillStatus call for it. Last, setDateMustInputAndShow fixes the display and
 * required flags of certain fields. loadEntry must run before the flag pass so that any row it
 * appends also gets those flag rules.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 描述: 业务单据与项目配置-补充维度配置单
 * 模块: 市场部-基础资料  
 */
@SdkDeprecated
public class BillConfigEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    public static final String MEM_BILLCONFIGENTRYS = "mem_billconfigentrys";   // 业务单据与项目配置-补充维度配置单分录标识
    /**
     * Holds the same entry key string as MEM_BILLCONFIGENTRYS; setDateMustInputAndShow reads the
     * rows through this field.
     */
    protected static String FIELD_ENTRY = "mem_billconfigentrys";

	/**
	 * A VIEW show status always makes the bill read-only. In EDIT status the bill is read-only
	 * only if some mem_market_cost_apply record matches the current expense type. Any other
	 * status, such as a new bill, leaves the bill status unchanged.
	 */
	private void setBillStatus() {
		if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
			((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
		} else if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
			QFilter[] filter = MEMFilterUtil.getQFilter("expensetype",
					((DynamicObject)this.getModel().getValue("expensetype")).getPkValue());
			// 该费用类型已被市场费用申请单引用时，单据只读
			if (QueryServiceHelper.exists("mem_market_cost_apply", filter))
				((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
		}
	}

	/**
	 * The listener method does nothing, so F7 lists on this form open without extra filtering.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {

	}

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
		// Rows are appended before the view refresh at the end of this method, so new rows are
		// shown along with the rest.
		loadEntry(this.getModel());
        Label label = this.getControl("title");
		if (label != null) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String title = formShowParameter.getCaption();
			// When the show parameter carries no caption, the title falls back to the caption from
			// the form configuration.
			if (StringUtils.isBlank(title)) {
				title = formShowParameter.getFormConfig().getCaption().toString();
			}

			label.setText(title);
		}
		this.setBillStatus();
		this.getView().updateView(MEM_BILLCONFIGENTRYS);
		setDateMustInputAndShow();
    }

	/**
	 * 默认补充维度字段"生效日期"/"结束日期" 必填且显示
	 */
	protected static final String ISDISPLAY = "isdisplay" ;
	protected static final String ISREQUIRED = "isrequired" ;
	/**
	 * rowIndex goes up for every row, even one whose fieldname is not a DynamicObject, so the
	 * index passed to setEnable always matches the row's position. The number is lower-cased
	 * before comparing, so a field numbered "EntryEndDate" still counts as a date field.
	 */
	private void setDateMustInputAndShow() {
		DynamicObjectCollection rows = this.getModel().getEntryEntity(FIELD_ENTRY);
		int rowIndex = 0;
		for (DynamicObject row : rows) {
			Object fieldname = row.get("fieldname");
			if (fieldname instanceof DynamicObject) {
				String number = ((DynamicObject) fieldname).getString("number").toLowerCase();
				if ("entrybegindate".equals(number) || "entryenddate".equals(number)) {
					row.set(ISDISPLAY, true);
					row.set(ISREQUIRED, true);
					// Disabling both checkboxes on this row stops the user from clearing the
					// forced values.
					this.getView().setEnable(false, rowIndex, new String[]{ISDISPLAY});
					this.getView().setEnable(false, rowIndex, new String[]{ISREQUIRED});
				}else if ("iteminfomodel".equals(number)
						|| "itemclass".equals(number)
						|| "itembrands".equals(number)
						|| "assistunit".equals(number)) {
					// Item fields are forced to not-required and that cell is locked, but their
					// display flag stays editable.
					row.set(ISREQUIRED, false);
					this.getView().setEnable(false, rowIndex, new String[]{ISREQUIRED});
				}
			}
			rowIndex++;
		}
		// The flags were set straight on the row objects, so this refresh is needed to send them
		// to the client.
		this.getView().updateView(FIELD_ENTRY);
	}

	/**
	 * Only enabled field-name records are loaded, ordered by sequence ascending. If there are
	 * none, the method returns at once and no rows are deleted or added.
	 */
	private void loadEntry(IDataModel model) {
		QFilter filter = new QFilter("enabled", "=", "1");
        StringBuilder selector = new StringBuilder();

        selector.append("id,");
        selector.append("number,");
        selector.append("name");

		DynamicObject[] documents = BusinessDataServiceHelper.load("mem_fieldname", selector.toString(),
				new QFilter[] { filter }," sequence asc");
        if (documents == null || documents.length == 0)
            return;

        List<String> hadFieldNameList = new ArrayList<>();    
        int rowCount = model.getEntryRowCount(MEM_BILLCONFIGENTRYS);
        DynamicObject row;
        DynamicObject fieldNameInfo;
        // The loop walks backwards because deleting row i shifts every later row up. With rows
        // 0..2 where row 1 has no field name, deleting row 1 leaves row 0 still at index 0 for the
        // next step.
        for (int i = rowCount - 1; i >= 0; i--) {
            row = model.getEntryRowEntity(MEM_BILLCONFIGENTRYS, i);
            fieldNameInfo = (DynamicObject) row.get("fieldname");
            if (fieldNameInfo == null) {
                model.deleteEntryRow(MEM_BILLCONFIGENTRYS, i);
            }                
            else{
                // Numbers of the rows that stay are gathered so the append pass adds no duplicate
                // field name.
                hadFieldNameList.add(fieldNameInfo.getString("number"));
            } 
        }
        for (int i = 0; i < documents.length; i++) {
			fieldNameInfo = documents[i];
			if (fieldNameInfo == null)
				continue;
            // Existing rows keep their settings. Only field names not yet present are appended at
            // the end, in sequence order.
            if (!hadFieldNameList.contains(fieldNameInfo.getString("number"))) {
                int newRowIndex = model.createNewEntryRow(MEM_BILLCONFIGENTRYS);                
                row = model.getEntryRowEntity(MEM_BILLCONFIGENTRYS, newRowIndex);    
                // A new row gets only its field name; its other columns keep their defaults.
                row.set("fieldname", fieldNameInfo);
            }
        }
    }
}
