/*
 * Restricts the shop list to shops whose channel is a customer linked to the current user through
 * an enabled salesperson relation, adding this to whatever filters the list already has.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.common.MEMUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 门店基础资料列表过滤插件，根据指定业务员相关的门店渠道过滤门店数据
 *
 */
@SdkDeprecated
public class ShopManageListFilterFormPlugin extends MEMListPlugin{

	
	public static final Log logger = LogFactory.getLog(ShopManageListFilterFormPlugin.class);

	@Override
	public void setFilter(SetFilterEvent e) {
		Object userID = MEMUtil.getUserID();
		//查询当前操作人关联的渠道
		QFilter filter = MEMFilterUtil.createQFilter("user", userID);
		filter.and(new QFilter("enable", "=", "1"));
		// Null rows are skipped and only logged, and duplicate customers collapse in the set; a
		// user with no enabled relations yields an empty set for the channel filter.
		DynamicObjectCollection customers =	QueryServiceHelper.query("mdr_cust_saler_relation", "customer,customer.id", filter.toArray());
		logger.info("共查询到"+customers.size()+"条数据。");
		Set<Object> set = new HashSet<>();
		for(int i = 0;i<customers.size();i++) {
			DynamicObject customer = customers.get(i);
			if(customer!=null) {
				set.add(customer.get("customer"));
			}else {
				logger.info("第"+(i+1)+"条数据为空");
			}
		}
		logger.info("set filter:"+set);
		List<QFilter> defaultFilter = e.getQFilters();
		// Starts a new list when the event carries none, so the channel filter is still applied.
		if(defaultFilter==null) {
			defaultFilter = new ArrayList<>();
		}
		defaultFilter.add(new QFilter("channel", "in", set));
		logger.info("defaultFilter filter:"+defaultFilter);
		e.setQFilters(defaultFilter);
	}	

}
