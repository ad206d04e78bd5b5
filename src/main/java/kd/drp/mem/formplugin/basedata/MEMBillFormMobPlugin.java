package kd.drp.mem.formplugin.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mem.common.MEMConstants;
import kd.sdk.annotation.SdkDeprecated;

/**
  *  描述: 市场部移动单据基本表单支持，不同的对话框捕获方式
 * 模块: 市场部-公共
 */
@SdkDeprecated
public class MEMBillFormMobPlugin extends MEMFormMobPlugin implements BeforeF7SelectListener,MEMConstants {

	/**
	 * Unpacks the property name and row index and passes them to the three-argument overload, so
	 * subclasses override only that method.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
        int rowIndex = e.getRow();
        beforeF7Select(e, key, rowIndex);
	}
	
	/**
	 * 按字段处理F7选择前事件，由子类实现
	 *
	 * @param e BeforeF7SelectEvent
	 * @param key 字段标识
	 * @param rowIndex 当前行
	 */
	public void beforeF7Select(BeforeF7SelectEvent e, String key, int rowIndex) {};


	protected String getEntryKey() {
		return "entryentity";
	}

	protected DynamicObject getDynamicObject(String key) {
		return (DynamicObject) getValue(key);
	}

	protected Object getValue(String key) {
		return getModel().getValue(key);
	}

	/**
	 * i is the entry row index when key names an entry field.
	 */
	protected Object getValue(String key, int i) {
		return getModel().getValue(key, i);
	}
	
	@Override
	protected void setValue(String key, Object value) {
		getModel().setValue(key, value);
	}

	protected void setValue(String key, Object value, int i) {
		getModel().setValue(key, value, i);
	}

	/**
	 * 按照我的所有权判断客户
	 * @param customer 客户字段
	 */
	protected void setOuterCustomerFilter(String customer) {
		// Delegates with an empty authorizing organization key.
		setOuterCustomerFilter(customer, "");
	}

	/**
	 * 按照我的所有权判断客户
	 * @param customer 客户字段
	 * @param authowner 授权组织
	 */
	protected void setOuterCustomerFilter(String customer, String authowner) {
		// The customer F7 is limited to the ids in the current user's ownership list, or, with an
		// authorizing organization key, to the customers authorized to the organization it holds.
		List<Object> myOwnerIds = UserUtil.getOwnerIDs(); // 我的所有权
		DynamicObject authOrg = kd.bos.util.StringUtils.isEmpty(authowner) ? null : getDynamicObject(authowner);
		setF7Filter(customer, new QFilter("id", "in", authOrg == null ? myOwnerIds : CustomerUtil.getAuthSubsIds(authOrg.getPkValue())));
	}

	
}
