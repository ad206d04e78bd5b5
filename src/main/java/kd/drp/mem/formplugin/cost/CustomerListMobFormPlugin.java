/*
 * Lists, on a mobile form, the customers found on cost application bills that pass a default
 * filter, an optional name search and a date window. For each customer it shows how many cost
 * entries the current user still has to execute and how many entries lack a shop. afterBindData
 * and every search text change call initData, which clears the entry grid, queries the distinct
 * customers, runs three per-customer count queries and fills one coloured row per customer. The
 * window comes from this form's beginDate and endDate custom parameters; without both, entries
 * active today are used instead.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.ToExecFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;

/**
 * 费用执行对象清单
 */
@SdkDeprecated
public class CustomerListMobFormPlugin extends MEMBillFormMobPlugin implements ClickListener, MobileSearchTextChangeListener {

	/**
	 * Control keys shared by the listeners, the data loading and the client-side label styling;
	 * they must match the keys on the mobile form layout.
	 */
	private static final String MOBILESEARCHAP = "mobilesearchap";
	private static final String MENU = "menu";
	private static final String CUSINFOSTATISTICS = "cusinfostatistics";
	private static final String CUSTOMERNAME = "customername";
	private static final String EXECUTORYLIST = "executorylist";
	private static final String ENTRYENTITY = "entryentity";

	/**
	 * Label colours picked in turn by row index modulo 3 in setColor, so the array length and that
	 * modulus must stay in step.
	 */
	private static String[] colors = {"#55A0F5", "#F3974E", "#2EC6C8"};

	@Override
	public void registerListener(EventObject e) {
		// Both controls are routed to click(EventObject), and search text changes go to
		// click(MobileSearchTextChangeEvent).
		super.registerListener(e);
		this.addClickListeners(new String[] { MENU, CUSINFOSTATISTICS });
		MobileSearch searchap = this.getView().getControl(MOBILESEARCHAP);
		searchap.addMobileSearchTextChangeListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		// The switch is on the control key, so any other registered control that clicks falls
		// through and does nothing here.
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (MENU.equals(key)) {
			openCostApplyList();// 打开费用明细单
		} else if (CUSINFOSTATISTICS.equals(key)) {
			openExecutoryList();// 打开费用执行对象明细
		}
	}

	@Override
	public void click(MobileSearchTextChangeEvent e) {
		// Each change of the search text reloads the whole grid, because getCustomerDataSet reads
		// the current search text.
		this.initData();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// 默认隐藏提示面板
		this.getView().setVisible(Boolean.FALSE, "flexpanelap2");

		// Loading after binding means the grid is rebuilt from queries, not from persisted entry
		// data.
		this.initData();
	}

	/**
	 * 打开费用明细单
	 */
	private void openCostApplyList() {
		// 打开一个新增页面
		MobileBillShowParameter param = new MobileBillShowParameter();
		param.getOpenStyle().setShowType(ShowType.Floating);
		// Opened as a new floating page with no parameters, so the date window of this form is not
		// passed on.
		param.setFormId("mem_cost_apply_listmob");
		param.setStatus(OperationStatus.ADDNEW);
		this.getView().showForm(param);
	}

	/**
	 * 打开我待执行费用
	 */
	private void openExecutoryList() {

		Control entry = this.getView().getControl(ENTRYENTITY);
		// 获取列表客户名称
		String entryInfo = entry.getModel().getValue(CUSTOMERNAME).toString();
		// 根据客户名称获取客户id
		String customerId = null;
		// Reruns the same customer query as initData, so the match uses the current search text
		// and date window; the first row with an equal name wins, and a customer that is no longer
		// found opens nothing.
		DataSet datas = getCustomerDataSet();
		try {
			if (datas != null) {
				for (Iterator<Row> it = datas.iterator(); it.hasNext();) {
					Row datarow = it.next();
					String customerName = datarow.getString("customer.name");
					if (null != customerName && customerName.equals(entryInfo)) {
						customerId = datarow.getString("customer.id");
						break;
					}
				}
			}
		} finally {
			// The data set is closed even when the loop throws; it is closed here, not in
			// getCustomerDataSet.
			if (datas != null)
				datas.close();
		}

		if (customerId == null) {
			return;
		}

		// 打开一个新增页面
		MobileFormShowParameter param = new MobileFormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Floating);
		param.setFormId("mem_costexecute_listmob");
		param.setStatus(OperationStatus.ADDNEW);
		Map<String, Object> params = new HashMap<>();
		params.put("customerId", customerId);
		// The window is forwarded unchanged, possibly null, so the execution list can apply the
		// same range.
		Object beginDate=this.getView().getFormShowParameter().getCustomParam("beginDate");
		Object endDate=this.getView().getFormShowParameter().getCustomParam("endDate");
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		param.setCustomParams(params);
		this.getView().showForm(param);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		this.getView().setVisible(Boolean.FALSE, "flexpanelap2");
		this.getView().setVisible(Boolean.TRUE, "flexpanelap1");

		IDataModel model = this.getModel();
		// beginInit suppresses change events while rows are deleted and recreated; every path that
		// leaves after this point must reach endInit, including the early return for no customers.
		model.beginInit();
		model.deleteEntryData(ENTRYENTITY);
		model.getDataEntity(true);

		DataSet datas = getCustomerDataSet();
		try {
			if (datas != null) {

				// 用于返回给前端
				List<String> custNameList = new ArrayList<>();

				// Names and ids are kept in two parallel lists, so index i in one matches index i
				// in the other, in the customer.name order of the query.
				List<String> custIdList = new ArrayList<>();
				for (Iterator<Row> it = datas.iterator(); it.hasNext();) {
					Row datarow = it.next();
					custNameList.add(datarow.getString("customer.name"));
					custIdList.add(datarow.getString("customer.id"));
				}

				// An empty result shows the hint panel in place of the list and skips updateView.
				// A null data set falls through to endInit and a refresh of the now empty grid.
				if (custIdList.size() != 0) {

					// 获取客户的费用类型
					Set<Object> set = ToExecFilterUtil.getCostTypeSet();

					// 获取当前用户
					Long userId = UserServiceHelper.getCurrentUserId();
					// 获取当前用户主要组织
					Long mainOrgId = UserServiceHelper.getUserMainOrgId(userId);

					// 获取各客户当前登录人已执行的数量
					Map<String, Integer> currentUserExecMap = this.getCurrentUserExecCount(custIdList, set, mainOrgId);

					// 获取各客户相关费用申请单的费用处理项数量
					Map<String, Integer> executoryApplyCountMap = this.getExecutoryApplyCount(custIdList, set, mainOrgId);

					// 获取各客户未指定门店的数量
					Map<String, Integer> unSpecifiedShopCountMap = unSpecifiedShopCount(custIdList, set, mainOrgId);

					// Customers missing from a count map have no matching entries, so a null
					// lookup is treated as zero below.
					Integer shopAmount = 0;
					String shopTxt = "";
					for (int i = 0; i < custNameList.size(); i++) {
						final int rowIndex = model.createNewEntryRow(ENTRYENTITY);
						// 客户名称
						String custId = custIdList.get(i);

						model.setValue(CUSTOMERNAME, custNameList.get(i), rowIndex);
						// 门店
						shopAmount = unSpecifiedShopCountMap.get(custId);
						// For example, a count of 2 formats the second resource string as "共 2
						// 项未指定门店", while a null or zero count shows the all-specified text.
						if (shopAmount == null || shopAmount == 0) {
							shopTxt = ResManager.loadKDString("门店已全部指定", "CustomerListMobFormPlugin_0",
									"drp-mem-formplugin", new Object[0]);
						} else {
							shopTxt = String.format(
									ResManager.loadKDString("共 %s 项未指定门店",
											"CustomerListMobFormPlugin_1", "drp-mem-formplugin", new Object[0]),
									shopAmount);
						}

						model.setValue("shoptxt", shopTxt, rowIndex);

						Integer total = executoryApplyCountMap.get(custId) == null ? 0 : executoryApplyCountMap.get(custId);

						Integer exec = currentUserExecMap.get(custId) == null ? 0 : currentUserExecMap.get(custId);
						// Pending equals matching entries minus distinct entries this user has
						// already executed, for example 5 - 2 = 3.
						Integer notExec = total - exec;
						// 当前登录人待执行数量
						setColor(i, notExec.toString());
						model.setValue(EXECUTORYLIST, notExec, rowIndex);
						// 多项费用
						model.setValue("expensetype", total, rowIndex);
					}
				} else {
					this.getView().setVisible(Boolean.TRUE, "flexpanelap2");
					this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
					model.endInit();
					return;
				}
			}
		} finally {
			if (datas != null)
				datas.close();
		}

		model.endInit();
		// Only the entry grid is refreshed, so its rows appear once after the batch load.
		this.getView().updateView(ENTRYENTITY);
	}

	/**
	 * 当前登录人已创建的费用执行单汇总过滤条件
	 * 
	 * @return
	 */
	private List<QFilter> getExecFilter(List<String> custIdList, Set<Object> costTypeSet, Long mainOrgId) {
		List<QFilter> filterList = new ArrayList<>();
		// 待执行的费用申请单主动选择时间范围
		Object beginDate=this.getView().getFormShowParameter().getCustomParam("beginDate");
		Object endDate=this.getView().getFormShowParameter().getCustomParam("endDate");
		// With both dates set, f1 takes bills starting inside the window and f2 takes bills that
		// started earlier and are still running at its start. For a window from day 10 to day 20,
		// bills spanning 1–12 and 15–30 match, and one starting on day 21 does not.
		if(beginDate!=null&&endDate!=null) {
			//按主动选择的时间范围过滤
			QFilter f1=new QFilter("costapplyentry.bill.begindate",">=",beginDate);
			f1.and("costapplyentry.bill.begindate","<=",endDate);
			QFilter f2=new QFilter("costapplyentry.bill.begindate","<=",beginDate);
			f2.and("costapplyentry.bill.enddate",">=",beginDate);
			
			filterList.add(f1.or(f2));
		}else {
			// 当天
			Date date = new Date();
			date = DateUtil.getDayFirst(date);
			// 费用申请分录开始结束时间包含当天
			filterList.add(new QFilter("costapplyentry.entrybegindate", "<=", date));
			filterList.add(new QFilter("costapplyentry.entryenddate", ">=", date));
		}

		List<Long> result = new ArrayList<>(custIdList.size());
		for (int i = 0; i < custIdList.size(); i++) {
			// Ids come back from queries as strings and are parsed to Long for the in filter; a
			// non-numeric id would throw NumberFormatException.
			result.add(Long.parseLong(custIdList.get(i)));
		}
		// 执行对象客户范围
		filterList.add(new QFilter("costapplyentry.bill.customer.id", "in", result));
		// 费用类型范围
		filterList.add(new QFilter("costapplyentry.bill.expensetype", "in", costTypeSet));
		// 当前登录人创建的业务单据
		filterList.add(new QFilter("creator", "=", UserServiceHelper.getCurrentUserId()));
		return filterList;
	}

	/**
	 * 按条件过滤查找满足条件的费用申请单分录</br> 1.有效和已执行状态 + 2.生效时间范围 + 3.执行对象客户范围 + 4.费用类型范围
	 * 
	 * @return
	 */
	private List<QFilter> getEntryFilter(List<String> custIdList, Set<Object> costTypeSet, Long mainOrgId) {
		List<QFilter> filterList = new ArrayList<>();
		//主动选择费用申请单生效时间范围
		Object beginDate=this.getView().getFormShowParameter().getCustomParam("beginDate");
		Object endDate=this.getView().getFormShowParameter().getCustomParam("endDate");
		// Same overlap rule as getExecFilter, applied to the bill header of each cost application
		// entry.
		if(beginDate!=null&&endDate!=null) {
			QFilter f1=new QFilter("bill.begindate",">=",beginDate);
			f1.and("bill.begindate","<=",endDate);
			QFilter f2=new QFilter("bill.begindate","<=",beginDate);
			f2.and("bill.enddate",">=",beginDate);
			
			filterList.add(f1.or(f2));
		}else {
			// Falls back to entries whose own begin and end dates cover today.
			filterList.add(this.getEntryDateFilter());
		}
		
		List<Long> result = new ArrayList<>(custIdList.size());
		for (int i = 0; i < custIdList.size(); i++) {
			result.add(Long.parseLong(custIdList.get(i)));
		}
		// 费用申请单状态，有效和已执行状态
		filterList.add(new QFilter("bill.billstatus", "in", new String[] { "E", "F" }));
		// 执行对象客户范围
		filterList.add(new QFilter("bill.customer.id", "in", result));
		// 费用类型范围
		filterList.add(new QFilter("bill.expensetype", "in", costTypeSet));
		return filterList;
	}

	/**
	 * 交替设置颜色
	 * 
	 * @param i
	 * @param txt
	 */
	private void setColor(int i, String txt) {
		// Row 4, for example, gives remainder 1 and so uses "#F3974E".
		int remainder = i % 3;
		// labelap1 receives only a background colour, and labelap2 receives only a foreground
		// colour and the pending count text.
		this.setLabelColor("labelap1", i, colors[remainder], "", "");
		this.setLabelColor("labelap2", i, "", colors[remainder], txt);
	}

	private void setLabelColor(String key, int rowIndex, String backColor, String foreColor, String text) {
		Map<String, Object> activeItem = new HashMap<>();
		Map<String, String> propertiesMap = new HashMap<>();
		// Blank arguments are left out of the map, so only the given properties are sent and the
		// others on the label stay as they are.
		if (StringUtils.isNotBlank(backColor)) {
			propertiesMap.put("bc", backColor);
		}
		if (StringUtils.isNotBlank(foreColor)) {
			propertiesMap.put("fc", foreColor);
		}
		if (StringUtils.isNotBlank(text)) {
			propertiesMap.put("text", text);
		}
		activeItem.put(key, propertiesMap);
		// 原生提供了IClientViewProxy服务接口；
		this.getView().getService(IClientViewProxy.class).invokeControlMethod(ENTRYENTITY, "setCustomProperties", new Object[] { rowIndex, activeItem });
	}

	/**
	 * 获取各客户当前登录人已执行的费用申请分录数量，用于计算待执行数量
	 * 
	 * @return
	 */
	private Map<String, Integer> getCurrentUserExecCount(List<String> custIdList, Set<Object> costTypeSet, Long mainOrgId) {
		Map<String, String> map = new HashMap<>();
		Map<String, Integer> rsMap = new HashMap<>();
		// Results are ordered by customer id, but the order is not relied on, because the counts
		// are built from a map.
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mem_marketcostexecute", "costapplyentry.id,costapplyentry.bill.customer.id", getExecFilter(custIdList, costTypeSet, mainOrgId).toArray(new QFilter[1]), "costapplyentry.bill.customer.id");
		try {
			if (dataSet != null) {
				Row datarow=null;
				for (Iterator<Row> it = dataSet.iterator(); it.hasNext();) {
					datarow = it.next();
					String custId = datarow.getString("costapplyentry.bill.customer.id");
					String entryId= datarow.getString("costapplyentry.id");
					// Keyed by entry id, so several execution bills for the same cost entry count
					// only once. Rows (e1,c1), (e1,c1) and (e2,c1) give c1 a count of 2.
					map.put(entryId, custId);
				}
			}
			
			// 按分录去重后按客户计数
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String custId = entry.getValue();
				Integer rowCount = rsMap.get(custId);
				if (rowCount!=null) {
					rsMap.put(custId, ++rowCount);
				}else {
					rsMap.put(custId, 1);
				}
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return rsMap;
	}

	/**
	 * 获取未指定门店的数量
	 * 
	 * @return
	 */
	private Map<String, Integer> unSpecifiedShopCount(List<String> custIdList, Set<Object> costTypeSet, Long mainOrgId) {
		Map<String, Integer> map = new HashMap<>();
		List<QFilter> filterList = getEntryFilter(custIdList, costTypeSet, mainOrgId);
		// 只计算未指定门店的
		filterList.add(new QFilter("shop.id", "is null", null).or("shop.id", "=", 0));
		// Results are grouped per customer, so each row carries one customer's count of unassigned
		// entries.
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mem_market_costapplyentry", "bill.customer.id", filterList.toArray(new QFilter[1]), null).groupBy(new String[] { "bill.customer.id" }).count("shop.id").finish();
		try {
			if (dataSet != null) {
				for (Iterator<Row> it = dataSet.iterator(); it.hasNext();) {
					Row datarow = it.next();
					String custId = datarow.getString("bill.customer.id");
					int showCount = datarow.getInteger("shop.id");
					// A non-positive count is stored as 0, which initData shows as the
					// all-specified text.
					if (showCount > 0) {
						map.put(custId, showCount);
					} else {
						map.put(custId, 0);
					}
				}
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}

		return map;
	}

	/**
	 * 获取费用申请单单据各客户按费用类型分组后的数量
	 * 
	 * @return
	 */
	private Map<String, Integer> getExpensetypeCount(List<String> custIdList) {
		Map<String, Integer> map = new HashMap<>();
		List<QFilter> filterList = new ArrayList<>();
		// 客户
		filterList.add(new QFilter("customer.id", "in", custIdList.toArray()));
		// 单据状态
		filterList.add(getDefaultFilter());
		// The first groupBy makes (customer, expense type) pairs distinct, and the second counts
		// them per customer. Bills of types A, A and B for one customer give 2.
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mem_market_cost_apply", "customer.id,expensetype.id", filterList.toArray(new QFilter[1]), null).groupBy(new String[] { "customer.id", "expensetype.id" }).finish().groupBy(new String[] { "customer.id" }).count("expensetype.id").finish();
		try {
			if (dataSet != null) {
				for (Iterator<Row> it = dataSet.iterator(); it.hasNext();) {
					Row datarow = it.next();
					String custId = datarow.getString("customer.id");
					int showCount = datarow.getInteger("expensetype.id");
					map.put(custId, showCount);
				}
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
		return map;
	}

	/**
	 * 获取各客户下满足条件的条目数</br> 按客户分组
	 * 
	 * @return
	 */
	private Map<String, Integer> getExecutoryApplyCount(List<String> custIdList, Set<Object> costTypeSet, Long mainOrgId) {
		Map<String, Integer> map = new HashMap<>();
		// Counts every matching cost application entry per customer; this count is the total shown
		// in the row and the base for the pending count.
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mem_market_costapplyentry", "id,bill.customer.id", getEntryFilter(custIdList, costTypeSet, mainOrgId).toArray(new QFilter[1]), null).groupBy(new String[] { "bill.customer.id" }).count("id").finish();
		try {
			if (dataSet != null) {
				Row datarow = null;
				for (Iterator<Row> it = dataSet.iterator(); it.hasNext();) {
					datarow = it.next();
					String custId = datarow.getString("bill.customer.id");
					int showCount = datarow.getInteger("id");
					map.put(custId, showCount);
				}
			}
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}

		return map;
	}

	/**
	 * 获取客户数据集
	 * 
	 * @return
	 */
	private DataSet getCustomerDataSet() {
		// The returned data set is open, and each caller closes it in its own finally block.
		MobileSearch search = this.getView().getControl(MOBILESEARCHAP);
		// 获取搜索文本
		String searchtxt = search.getText();
		// 默认过滤条件，使得数据更有效。
		QFilter f = getDefaultFilter();
		// 按客户名称模糊搜索
		if (null != searchtxt && searchtxt.trim().length() != 0) {
			// Matches the search text anywhere in the customer name after trimming, and a blank
			// text adds no filter.
			String likeValue = "%" + searchtxt.trim() + "%";
			QFilter searchFilter = new QFilter("customer.name", "like", likeValue);
			f.and(searchFilter);
		}
		
		//手动选择的时间范围
		Object beginDate=this.getView().getFormShowParameter().getCustomParam("beginDate");
		Object endDate=this.getView().getFormShowParameter().getCustomParam("endDate");
		if(beginDate!=null&&endDate!=null) {
			QFilter f1=new QFilter("begindate",">=",beginDate);
			f1.and("begindate","<=",endDate);
			QFilter f2=new QFilter("begindate","<=",beginDate);
			f2.and("enddate",">=",beginDate);
			
			// Same overlap rule as the other window filters, here on the bill's own begin and end
			// dates.
			f.and(f1.or(f2));
		}else {
			f.and(ToExecFilterUtil.getDateFilter());
		}
		// Grouping on id and name turns many bills into one row per customer, sorted by name.
		return QueryServiceHelper.queryDataSet(this.getClass().getName(), "mem_market_cost_apply", "customer.id,customer.name", f.toArray(), "customer.name").groupBy(new String[] { "customer.id", "customer.name" }).finish();
	}

	/**
	 * 提供获取默认的过滤字段
	 * 
	 * @return
	 */
	protected QFilter getDefaultFilter() {
		// Protected so that a subclass can narrow or widen the base set of bills, which affects
		// both the customer list and getExpensetypeCount.
		return ToExecFilterUtil.getCostTypeFilter().and(ToExecFilterUtil.getBillStatusFilter()).and(CostAppFormUtil.getMobSetFilter());

	}

	/**
	 * 获取费用申请单开始时间小于等于当天、结束时间大于等于当前的过滤条件。
	 * 
	 * @return
	 */
	private QFilter getEntryDateFilter() {
		Date date = new Date();
		// Compares against the start of the current day rather than the current time.
		date = DateUtil.getDayFirst(date);
		QFilter filter = new QFilter("entrybegindate", "<=", date);
		filter.and("entryenddate", ">=", date);
		return filter;
	}
}
