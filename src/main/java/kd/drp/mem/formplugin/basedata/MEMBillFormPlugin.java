/*
 * Shared bill form support. After data binding it shows the form title and maps the billstatus
 * field value to the view's bill operation status, disabling and hiding subclass-chosen controls
 * once a bill reaches an audited state. It also builds customer F7 filters, either from the user's
 * owner, saler and region links or from external or authorized customers. invokeOperation runs a
 * named operation and turns any failure into a KDBizException that carries the validation
 * messages.
 */
package kd.drp.mem.formplugin.basedata;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.BizBillStatusEnum;
import kd.drp.mem.common.MEMConstants;
import kd.drp.mem.common.MEMQueryUtil;
import kd.drp.mem.common.MEMUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMBillFormPlugin extends MEMFormPlugin implements MEMConstants {

    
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
		this.setBillStatus();
    }
    
	/**
	 * Nothing happens if the form has no billstatus property. Saved maps to EDIT when the data
	 * came from the database and to ADDNEW otherwise. Submitted maps to SUBMIT, and the four
	 * post-audit values map to AUDIT. Any other value leaves the status unchanged.
	 */
	private void setBillStatus() {
		IDataEntityProperty property = getModel().getProperty("billstatus");
		if(property!=null) {
			if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
				((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
			} else {
				String value = (String)this.getModel().getValue("billstatus");
				if(BizBillStatusEnum.SAVED.getValue().equals(value)) {
					// The fromDatabase flag tells a saved bill reopened for editing apart from one
					// that has not yet been persisted.
					boolean bFromDb = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
					if (bFromDb) {
						((IBillView)this.getView()).setBillStatus(BillOperationStatus.EDIT);
				    } 
					else {
						((IBillView)this.getView()).setBillStatus(BillOperationStatus.ADDNEW);
					} 
				} else if(BizBillStatusEnum.SUBMITED.getValue().equals(value)) {
					((IBillView)this.getView()).setBillStatus(BillOperationStatus.SUBMIT);
				} else if(BizBillStatusEnum.AUDITNOPASS.getValue().equals(value)
						|| BizBillStatusEnum.AUDIDPASS.getValue().equals(value) 
						|| BizBillStatusEnum.PARTREFUND.getValue().equals(value)
						|| BizBillStatusEnum.CLOSED.getValue().equals(value)){
					((IBillView)this.getView()).setBillStatus(BillOperationStatus.AUDIT);
					
					// The default getEntryActionControl returns null, so nothing is disabled or
					// hidden unless a subclass supplies control keys.
					String[] entryActionControls = getEntryActionControl();
					if(entryActionControls!=null && entryActionControls.length>0) {
						setUnEnable(entryActionControls);
						setDisVisible(entryActionControls);
					}
				}
			}
		}
	}
	/**
	 * 如果模板有需要，主要是分录隐藏功能，增加此方法
	 * @return 审核后需禁用并隐藏的控件标识
	 */
	protected String[] getEntryActionControl() {
		return null;
	} 
	protected String getEntryKey() {
		return "entryentity";
	}

	protected DynamicObject getDynamicObject(String key) {
		return (DynamicObject) getValue(key);
	}


	///////////////////// Fiter Control ///////////////////////
	protected void setOuterCustomerFilter(BeforeF7SelectEvent e, String customer) {
		((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(getCustomerFitler());
	}

	/**
	 * 按照我所负责的办事处， 过滤客户(销售人员使用)
	 * @return 客户过滤条件
	 */
	protected QFilter getCustomerFitler() {
		// Customer ids are gathered for each id in the "OWNER" list and merged into one set, so a
		// customer reached through several owners appears once. If the map is null, no owner is
		// visited and the filter is built over an empty id set.
		Map<String, List<Object>> map = MEMUtil.getCustomerIds();
		List<Object> ownerIDs = new ArrayList<>();
		if(map!=null)
			ownerIDs = map.get("OWNER");

		Object userId = UserServiceHelper.getCurrentUserId();
		Set<Object> allIds = new HashSet<>();
		for (Object ownerID : ownerIDs) {
			// An owner whose lookup returns null adds nothing.
			Set<Object> ids = this.getCustomerIds(ownerID, userId);
			if(ids!=null) {
				for (Object id : ids) {
					allIds.add(id);
				}
			}
		}
		
		return new QFilter("id", "in", allIds);
	}

	
	private Set<Object> getCustomerIds(Object ownerID, Object userId) {
		// A saler owner gets customers linked to that saler and the current user. Any other owner
		// gets customers from its regions and all their sub-regions. If no region is found, it
		// falls back to the subsidiaries authorized to the owner.
		boolean isSaler = MEMUtil.isSaler(ownerID);
		Set<Object> ids;
		if(isSaler) {
			//如果是销售 根据销售和当前登录人id 取客户
			ids = MEMQueryUtil.queryCustomerPKBySaler(ownerID, userId);
		}
		else {
			// 否则 取办事处 的下级所有
			Set<Object> regionIds = MEMUtil.queryUserRegionsWithAllSubs(ownerID);
			if(regionIds.isEmpty()) {
				//如果负责的区域没找到，默认找授权的区域的客户
				ids = MEMQueryUtil.getAuthSubsIds(ownerID);
			}
			else {
				//根据区域 取客户
				ids = MEMQueryUtil.queryCustomerByRegion(ownerID, regionIds);
			}
		}
		return ids;
	}
	
	/**
	 * Without an authowner key, the filter admits every customer whose isinnerorg is false,
	 * collected in outerorgs. With a key, it admits customers authorized to the organization held
	 * in that field. The filter is set on the field and, when an event is given, also on the list
	 * being opened.
	 */
	protected void setOuterCustomerFilter(BeforeF7SelectEvent e, String customer, String authowner) {
		if(kd.bos.util.StringUtils.isEmpty(authowner)) {
			// Every mdr_customer id whose isinnerorg is false is collected into a set, and that
			// set forms the id filter.
			HashSet<Object> outerorgs = new HashSet<Object>();
			//过滤出外部客户
			QFilter filter = new QFilter("isinnerorg", "=", Boolean.FALSE);
			DynamicObjectCollection outerorgCustomerCollection = QueryServiceHelper.query("mdr_customer", "id", filter.toArray());
			for (DynamicObject outerorgCustomer : outerorgCustomerCollection) {
				outerorgs.add(outerorgCustomer.get("id"));
			}
			filter = new QFilter("id", "in", outerorgs);
			
			setF7Filter(customer, filter);
			// The event may be null, so the method can also run outside an F7 event; then only the
			// field's own filter is set.
			if (e != null)
				((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
		    
		}else {
			DynamicObject value = this.getDynamicObject(authowner);
			// If the authowner field is empty, the filter compares authowner.id with null.
			QFilter filter = new QFilter("authowner.id", "=", value == null ? null : value.getPkValue());
			DynamicObjectCollection customerCollection = QueryServiceHelper.query("mdr_customer_authorize", "customer.id", filter.toArray());
			// A set collapses duplicate customer ids when a customer has several authorization
			// rows.
			Set<Object> set = new HashSet<>(customerCollection.size());
			for (int i = 0; i < customerCollection.size(); i++) {
				set.add(customerCollection.get(i).get("customer.id"));
			}
			filter = new QFilter("id", "in", set);
			setF7Filter(customer, filter);
			if (e != null)
				((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
		}
		
	}

	///////////////////// Invoke Command ///////////////////////
    
	protected OperationResult invokeOperation(DynamicObject[] objs, String operation) throws KDBizException {
		// A null or empty array is rejected. The entity type is taken from the first object, so
		// every object must be of that same entity.
		if (objs == null || objs.length == 0)
			throw new KDBizException(ResManager.loadKDString("数据为空，操作失败", "MEMBillFormPlugin_0", "drp-mem-formplugin", new Object[0]));

		OperationResult result = OperationServiceHelper.executeOperate(operation,
				objs[0].getDataEntityType().getName(), objs, OperateOption.create());
		if (!result.isSuccess()) {
			// Each validation message is followed by a comma. For a result message "Save failed"
			// with errors "A" and "B", the exception text is "Save failed - A,B,". With no
			// validation messages, only the result message is used.
			StringBuilder sb = new StringBuilder();
			List<ValidateResult> validResultList = result.getValidateResult().getValidateErrors();
			for (ValidateResult validation : validResultList) {
				validation.getAllErrorInfo().forEach(info -> sb.append(info.getMessage()).append(','));
			}
			
			if (sb.length() == 0) {
				throw new KDBizException(result.getMessage());
			} 
			throw new KDBizException(MessageFormat.format("{0} - {1}", result.getMessage(), sb));
		}
		// A result is returned only when the operation succeeded.
		return result;
	}

}
