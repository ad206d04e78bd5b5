/*
 * Edit-form plugin for a price-policy application bill. It narrows F7 lookups for owner, customer,
 * org, shop, item and unit using the current user and the values already picked on the bill. It
 * also reacts to field changes by filling entry rows and recomputing their values. Picking an item
 * fills its name, base unit, reference price and monthly policy price; the unit margin (monthly
 * policy price minus apply price) then drives the total margin (unit margin times quantity).
 * Per-row policy dates are checked against today and against each other, and the header start and
 * end times are rebuilt from all rows. The triggerChangeEvent flag mutes propertyChanged while
 * those date corrections write values back.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.f7.F7Utils;
import kd.drp.mdr.common.itemcontrol.ItemSaleControlUtil;
import kd.drp.mdr.common.util.CustomerSalerUtil;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.ItemUtil;
import kd.drp.mdr.common.util.PricePolicyUtil;
import kd.drp.mdr.common.util.QueryUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 价格申请-编辑插件
 */
@SdkDeprecated
public class PricePolicyApplyEditPlugIn extends MEMBillFormPlugin implements BeforeF7SelectListener {

	// 主表字段
	public static final String	BILL_DATE				= "billdate";			// 申请日期
	public static final String	PRICE_POLICY_TYPE		= "pricepolicytype";	// 价格政策类型
	public static final String	BILL_STATUS				= "billstatus";			// 单据状态
	public static final String	CUSTOMER_GROUP			= "customergroup";		// 客户分群
	public static final String	START_TIME				= "starttime";			// 活动开始日期
	public static final String	END_TIME				= "endtime";			// 活动结束日期
	public static final String	COMPETITION_STATUS		= "competitionstatus";	// 竞争态势
	public static final String	APPLY_REASON			= "applyreason";		// 申请原因
	public static final String	ITEM_ENTRY				= "itementry";			// 商品分录
	public static final String	ENTRY_SHOP_ID			= "shopid";				// 门店ID
	public static final String	ENTRY_STORE_NAME		= "storename";			// 门店名称
	public static final String	ENTRY_ITEM_NAME			= "itemname";			// 商品名称
	public static final String	ENTRY_ITEM_ID			= "itemid";				// 商品ID
	public static final String	ENTRY_SPEC				= "spec";				// 规格型号
	public static final String	ENTRY_MEASURE_UNIT		= "measureunit";		// 单位
	public static final String	ENTRY_REF_PRICE			= "refprice";			// 参考零售价
	public static final String	ENTRY_MONTHLY_POLICY_PRICE	= "monthlypolicyprice";	// 月度政策价
	public static final String	ENTRY_APPLY_PRICE		= "applyprice";			// 申请活动价
	public static final String	ENTRY_PRICE_MAGRIN		= "pricemagrin";		// 单位毛利
	public static final String	ENTRY_RETAIL_PRICE		= "retailprice";		// 预计售价
	public static final String	ENTRY_QUANTITY			= "quantity";			// 申请数量
	public static final String	ENTRY_AMOUNT_MAGRIN		= "amountmagrin";		// 总毛利

	// 商品分录字段
	public static final String POLICY_START_TIME		= "policystarttime";	// 价格政策开始时间
	public static final String POLICY_END_TIME			= "policyendtime";		// 价格政策结束时间

	public static final String       ORG                     = "org";                      // 货主分销商

	/**
	 * While false, propertyChanged returns at once. propertyChanged clears it around calcBeginDate
	 * and calcEndDate, so their own setValue calls (restoring a row date, writing START_TIME or
	 * END_TIME) do not re-enter the date checks.
	 */
	protected volatile boolean		triggerChangeEvent		= true;					// 在日期修改时候，是否触发propertychanged事件的标记

	@Override
	public void registerListener(EventObject e) {
		// The superclass registration runs first; then this plugin listens for F7 selection on the
		// three header fields and the three entry fields handled in beforeF7Select.
		super.registerListener(e);
		// 给控件加监听器，使其在单据界面上显示的时候，选择值会根据选择条件进行动态过滤
		this.addF7Listener(this, "owner", "customer", ORG, ENTRY_SHOP_ID, ENTRY_ITEM_ID, ENTRY_MEASURE_UNIT);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Each case adds a filter to the lookup. Lookups that depend on another value cancel with
		// a tip when that value is missing: the unit needs the row's item, and the item and shop
		// need the header customer.
		String key = evt.getProperty().getName(); // 获取当前点击F7的字段key值
		// Only the unit case uses the row index, to read the item on the same entry row.
		int rowIndex = evt.getRow(); // 记录点击时的行号
		switch (key) {
		case "owner":
			F7Utils.addF7Filter(evt, getOwnerFilter());
			break;
		case "customer": // 设置客户过滤器
			F7Utils.addF7Filter(evt, getCustomerFilter());
			break;
		case ORG:// 设置货主分销商过滤器
			F7Utils.addF7Filter(evt, getOrgFilter());
			break;
		case ENTRY_MEASURE_UNIT:
			// 获取商品分录当前行中填写的商品信息
			Object itemId = getEntryF7PKValue(ITEM_ENTRY,ENTRY_ITEM_ID, rowIndex);
			if (itemId == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择商品",
						"PricePolicyApplyEditPlugIn_0", "drp-mem-formplugin", new Object[0]));
				evt.setCancel(true);
				break;
			}
			F7Utils.addF7Filter(evt, getUnitFilter(rowIndex));
			break;
		case ENTRY_ITEM_ID: // 商品信息筛选
			if(getCustomerF7PKValue() == null){
				this.getView().showTipNotification(ResManager.loadKDString("请先选择客户",
						"PricePolicyApplyEditPlugIn_1", "drp-mem-formplugin", new Object[0]));
				evt.setCancel(true);
				break;
			}
			F7Utils.addF7Filter(evt, getItemFilter());
			break;
		case ENTRY_SHOP_ID:
			if(getCustomerF7PKValue() == null){
				this.getView().showTipNotification(ResManager.loadKDString("请先选择客户",
						"PricePolicyApplyEditPlugIn_1", "drp-mem-formplugin", new Object[0]));
				evt.setCancel(true);
				break;
			}
			F7Utils.addF7Filter(evt, getShopNameFilter());
			break;
		}
	}

	/**
	 * 设置货权的过滤器
	 *
	 * @return
	 */
	private QFilter getOwnerFilter() {
		// Limits the owner lookup to the owner ids that UserUtil returns for the current user, the
		// same list initDefaultOwner uses.
		List<Object> ownerids = UserUtil.getOwnerIDs();
		return new QFilter("id", "in", ownerids);
	}
	/**
	 * 设置客户的过滤器
	 *
	 * @return
	 */
	private QFilter getCustomerFilter() {
		// A user who is a saler for the selected owner sees only the customers linked to them.
		// Other users see customers in their regions and all sub-regions. If they have no region
		// at all, the owner's authorized subordinate customers are used instead.
		Object ownerID = getOwnerF7PKValue();
		Object userId = UserUtil.getUserID();
		boolean isSaler = UserUtil.isSaler(ownerID);
		Set<Object> ids;
		if (isSaler) {
			ids = CustomerSalerUtil.queryCustomerPKBySaler(ownerID, userId);
		} else {
			Set<Object> regionIds = UserUtil.queryUserRegionsWithAllSubs(ownerID);
			if (regionIds.isEmpty()) {
				ids = CustomerUtil.getAuthSubsIds(ownerID);
			} else {
				ids = CustomerUtil.queryCustomerByRegion(ownerID, regionIds);
			}
		}
		return new QFilter("id", "in", ids);
	}

	/**
	 * 设置货主分销商的过滤器
	 *
	 * @return
	 */
	private QFilter getOrgFilter() {
		// Reads the department column from the current user's entry rows in bos_user, so the org
		// lookup offers only those departments.
		Object userId = UserUtil.getUserID();
		// 通过用户表查询部门信息
		QFilter userFilter = new QFilter("id", "=", userId); // 获取当前用户ID
		DynamicObjectCollection collection = QueryServiceHelper.query(
				"bos_user", "entryentity.dpt", userFilter.toArray());
		List<Object> dpts = QueryUtil.toList(collection, "entryentity.dpt");
		return new QFilter("id", "in", dpts);
	}
	/**
	 * 设置计量单位的过滤器
	 *
	 * @param rowIndex
	 */
	private QFilter getUnitFilter(int rowIndex) {
		Object itemId = getEntryF7PKValue(ITEM_ENTRY,ENTRY_ITEM_ID, rowIndex);
		// The selectable units are those the unit handler lists for the row's item.
		List<Object> unitIds = getUnitFormHandler().getUnitIdList(itemId);
		return new QFilter("id", "in", unitIds);
	}

	private List<QFilter> getItemFilter() {
		List<QFilter> filters = new ArrayList<QFilter>();
		// beforeF7Select already cancels the lookup when no customer is set, so on that path only
		// the else branch runs.
		if(getCustomerF7PKValue() == null) {
			filters.add(new QFilter("2", "=", "1"));
		} else {
			// Applies the item sale-control rules for this owner and customer, reusing the page
			// cache, and keeps only items flagged as on sale.
			filters.add(ItemSaleControlUtil.getItemFilterUsePageCache(getOwnerF7PKValue(),getCustomerF7PKValue(), getPageCache()));
			filters.add(new QFilter("isonsell", "=", "1"));
		}
		return filters;
	}
	private QFilter getShopNameFilter(){
		// Shops are those in mem_shopmanage whose channel equals the selected customer; their ids
		// become the lookup filter.
		QFilter shopFilter = new QFilter("channel", "=", getCustomerF7PKValue());
		DynamicObjectCollection collection = QueryServiceHelper.query("mem_shopmanage", "id,channel", shopFilter.toArray());
		List<Object> shopIds = QueryUtil.toList(collection, "id");
		return new QFilter("id", "in", shopIds);
	}


	@Override
	public void afterCreateNewData(EventObject e) {
		// Removes any entry rows the new bill starts with before the default owner is chosen.
		getModel().deleteEntryData(ITEM_ENTRY);
		initDefaultOwner();
	}

	/*
	 * 初始化默认货主 若货主只有一个，则设置为默认值且不可修改
	 */
	private void initDefaultOwner() {
		List<Object> owners = UserUtil.getOwnerIDs();

		// With no owners the user gets a message and the owner stays empty; nothing else is
		// initialized.
		if (owners.size() == 0) {
			this.getView().showMessage(ResManager.loadKDString("您还没有所属渠道，请联系管理员添加",
					"PricePolicyApplyEditPlugIn_2", "drp-mem-formplugin", new Object[0]));
			return;
		}
		// A single owner is filled in and locked. With several owners, the first is filled in but
		// stays editable.
		if (owners.size() == 1)
			setUnEnable(new String[] { "owner" });

		setF7Value("owner", owners.get(0));

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// The row index comes from the first change in the set; for header fields it is passed on
		// unchanged to setValue.
		int index = e.getChangeSet()[0].getRowIndex();
		if(!this.triggerChangeEvent) {
			return;
		}
		switch(key) {
		case "owner":
			// The customer list depends on the owner, so a new owner clears the customer.
			setF7Value("customer", null);
			break;
		case "customer":
			// Item and shop filters depend on the customer, so existing rows could be invalid
			// under a new customer.
			this.getModel().deleteEntryData(ITEM_ENTRY); // 客户发生变化则,删除所有商品
			setCustomerGroup(); // 计算客户分群
			break;
		case ENTRY_ITEM_ID: // 商品ID改变时，自动给商品分录中商品名称赋值
			// Filling the item also sets its unit and monthly policy price, so the margin is
			// computed only after that.
			changeEntryItemName(index);
			calcuPriceMargin(index);//单位毛利=月度政策价-申请活动价
			break;
		case ENTRY_QUANTITY: // 数量发生变化时,重新计算毛利
			calcuAmountMargin(index);//总毛利=单位毛利*申请数量
			break;
		case BILL_DATE: // 申请日期改变时，月度政策价格随之改变
			// Prices depend on the bill date through PricePolicyUtil.getItemPrice, so every row is
			// re-priced.
			setAllMonthlyPolicyPrice();
			break;
		case ENTRY_MONTHLY_POLICY_PRICE: // 月度政策价格改变时，重新计算毛利
		case ENTRY_APPLY_PRICE: // 申请活动价改变时，重新计算毛利
			calcuPriceMargin(index);//单位毛利=月度政策价-申请活动价
			break;
		case START_TIME:
			// An invalid order clears the field the user just changed; the other date is kept.
			if(!compareStartAndEndTime()) {
				this.getView().showMessage(ResManager.loadKDString("活动开始日期 不能晚于 活动结束日期,请重新选择。",
						"PricePolicyApplyEditPlugIn_3", "drp-mem-formplugin", new Object[0]));
				setValue(START_TIME, null, index);
			}
			break;
		case END_TIME:
			if(!compareStartAndEndTime()) {
				this.getView().showMessage(ResManager.loadKDString("活动开始日期 不能晚于 活动结束日期,请重新选择。",
						"PricePolicyApplyEditPlugIn_3", "drp-mem-formplugin", new Object[0]));
				setValue(END_TIME, null, index);
			}
			break;
		case POLICY_START_TIME:
			if(!comparePolicyStartAndEndTime(index)) {
				this.getView().showMessage(ResManager.loadKDString("政策开始日期 不能晚于 政策结束日期,请重新选择。",
						"PricePolicyApplyEditPlugIn_4", "drp-mem-formplugin", new Object[0]));
				setValue(POLICY_START_TIME, null, index);
			}
			//检查日期有效性：政策开始时间今天之前检测
			this.triggerChangeEvent = false;
			calcBeginDate(index, (Date) e.getChangeSet()[0].getOldValue());
			this.triggerChangeEvent = true;
			break;
		case POLICY_END_TIME:
			if(!comparePolicyStartAndEndTime(index)) {
				this.getView().showMessage(ResManager.loadKDString("政策结束日期 不能早于 政策开始日期,请重新选择。",
						"PricePolicyApplyEditPlugIn_5", "drp-mem-formplugin", new Object[0]));
				setValue(POLICY_END_TIME, null, index);
			}
			this.triggerChangeEvent = false;
			calcEndDate(index, (Date) e.getChangeSet()[0].getOldValue());
			this.triggerChangeEvent = true;
			break;
		case ENTRY_MEASURE_UNIT:
			// The policy price is looked up per unit, so a new unit gets a new price.
			setMonthlyPolicyPrice(index);
			//计量单位变化则数量精度需要相应变化
			changeQtyPrecision(index);
			break;
		}
	}

	// 计量单位变化则数量精度需要变化
	private void changeQtyPrecision(int index){
		// Writes the row's current quantity back to the same cell so that the field is set again
		// after the unit change.
		setValue(ENTRY_QUANTITY, getModel().getValue(ENTRY_QUANTITY,index), index);

	}

	//如果用户选择的开始日期晚于结束日期，则弹框提示不允许
	private boolean compareStartAndEndTime(){
		// Returns false only when both dates are present and the start is strictly later. Equal
		// dates or a missing date pass.
		Date startTime = (Date)getValue(START_TIME);
		Date endTime = (Date)getValue(END_TIME);
		if(startTime != null && endTime != null && startTime.after(endTime)) {
			return false;
		}
		return true;
	}

	private boolean comparePolicyStartAndEndTime(int index){
		// Same rule as compareStartAndEndTime, applied to one entry row's policy dates.
		Date policyStartTime = (Date)getValue(POLICY_START_TIME,index);
		Date policyEndTime = (Date)getValue(POLICY_END_TIME,index);
		if(policyStartTime != null && policyEndTime != null && policyStartTime.after(policyEndTime)) {
			return false;
		}
		return true;
	}

	//根据客户获取客户分群
	private void setCustomerGroup() {
		if(getCustomerF7PKValue()!=null) {
			// The group comes from the customer authorization record for this owner and customer
			// pair.
			QFilter filters = new QFilter("authowner","=",getOwnerF7PKValue()).and("customer","=",getCustomerF7PKValue());
			DynamicObject customergroup = QueryServiceHelper.queryOne("mdr_customer_authorize", "id,customergroup.name", filters.toArray());
			if(customergroup!=null) {
				setValue(CUSTOMER_GROUP,customergroup.getString("customergroup.name"));
			}else {
				// Without an authorization record, the customer is rejected: it is cleared and an
				// error is shown.
				setValue("customer",null);
				this.getView().showErrorNotification(ResManager.loadKDString("该客户未维护订货关系。",
						"PricePolicyApplyEditPlugIn_6", "drp-mem-formplugin", new Object[0]));
			}
		}else {
			// Without a customer there is no customer group.
			setValue(CUSTOMER_GROUP,null);
		}

	}

	/*
	 * 当商品改变时自动给商品名称赋值
	 */
	private void changeEntryItemName(int index) {
		DynamicObject item = getEntryF7Value(ITEM_ENTRY,ENTRY_ITEM_ID,index);
		if(item != null) {
			// Name and reference price come from the item's business info, and the unit defaults
			// to the item's base unit.
			DynamicObject itemInfo = ItemUtil.getItemBizInfo(item.getPkValue());
			setValue(ENTRY_ITEM_NAME, itemInfo.getString("name"), index); // 设置商品名称
			Object baseUnit = getUnitFormHandler().getBaseUnitId(item.getPkValue()); // 设置计量单位为基本单位
			setValue(ENTRY_MEASURE_UNIT, baseUnit, index);
			setValue(ENTRY_REF_PRICE, itemInfo.getBigDecimal("referenceprice"), index); // 设置参考零售价
			setMonthlyPolicyPrice(index);
		}
	}

	private void setMonthlyPolicyPrice(int index) {
		Object ownerPk = getOwnerF7PKValue();
		Object customerPk = getCustomerF7PKValue();
		Object itemPK = getEntryF7PKValue(ITEM_ENTRY,ENTRY_ITEM_ID, index);
		Object unitPK = getEntryF7PKValue(ITEM_ENTRY,ENTRY_MEASURE_UNIT, index);
		Date billDate = getModel().getDataEntity().getDate(BILL_DATE);
		BigDecimal monthlyPolicyPrice;
		// The price is looked up with the owner, customer, item, row unit and the bill date. It is
		// written even when nothing is selected yet, using whatever getItemPrice returns.
		monthlyPolicyPrice = PricePolicyUtil.getItemPrice(ownerPk, customerPk, itemPK, unitPK, null, BigDecimal.ZERO,billDate);
		setValue(ENTRY_MONTHLY_POLICY_PRICE, monthlyPolicyPrice, index);
	}

	/*
	 * 在单据日期修改时，月度政策价格随之改变(保持选定月度)
	 */
	private void setAllMonthlyPolicyPrice() {
		// Loops over every row by index, so each row is re-priced with the current owner, customer
		// and bill date.
		int size = this.getModel().getEntryEntity(ITEM_ENTRY).size();
		for(int i = 0;i<size;i++) {
			setMonthlyPolicyPrice(i);
		}
	}

	/*
	 * 在月度政策价格改变(或申请活动价格改变)时自动计算毛利 月度政策价格 -
	 * 申请活动价格=毛利
	 */
	private void calcuPriceMargin(int index) {
		DynamicObject item = this.getModel().getEntryEntity(ITEM_ENTRY).get(index);
		BigDecimal monthlyPolicyPrice = item.getBigDecimal(ENTRY_MONTHLY_POLICY_PRICE);
		BigDecimal applyPrice = item.getBigDecimal(ENTRY_APPLY_PRICE);
		// Example: monthly policy price 100 and apply price 85 give a unit margin of 15. The total
		// margin is then refreshed from this value.
		BigDecimal priceMargin = monthlyPolicyPrice.subtract(applyPrice);
		setValue(ENTRY_PRICE_MAGRIN, priceMargin, index);
		calcuAmountMargin(index);//总毛利=单位毛利*申请数量
	}

	/*
	 * 自动计算总毛利 总毛利=毛利*申请数量
	 */
	private void calcuAmountMargin(int index) {
		DynamicObject item = this.getModel().getEntryEntity(ITEM_ENTRY).get(index);
		BigDecimal priceMargin = item.getBigDecimal(ENTRY_PRICE_MAGRIN);
		BigDecimal quantity = item.getBigDecimal(ENTRY_QUANTITY);
		// Example: a unit margin of 15 and a quantity of 4 give a total margin of 60. This runs on
		// quantity changes and after every unit-margin update.
		BigDecimal amountMargin = priceMargin.multiply(quantity);
		setValue(ENTRY_AMOUNT_MAGRIN, amountMargin, index);
	}

	/*
	 * 获取开始日期
	 *
	 * @param index
	 */
	protected void calcBeginDate(int index,Date oldDate) {
		// A negative index skips the row checks, and only the header start date is recomputed.
		if (index >= 0) {
			DynamicObject orderEntry = getRowInfo(ITEM_ENTRY, index);
			if (orderEntry != null && orderEntry.getDate(POLICY_START_TIME) != null) {
				Date beginDate = orderEntry.getDate(POLICY_START_TIME);
				// The start date is moved to the end of its day before comparing with now. A start
				// of today therefore passes, while yesterday fails and is reverted to oldDate.
				beginDate = DateUtil.getDayLast(beginDate);
				if (beginDate.getTime() < System.currentTimeMillis()) {
					this.getView().showMessage(String.format(ResManager.loadKDString("第%s行开始日期不能小于当前日期.",
							"PricePolicyApplyEditPlugIn_7", "drp-mem-formplugin", new Object[0]),index+1));
					setValue(POLICY_START_TIME, oldDate, index);
					return;
				}
				Date endDate = orderEntry.getDate(POLICY_END_TIME);
				if (endDate != null) {
					endDate = DateUtil.getDayLast(endDate);
					// Both dates are taken at end of day, so a start and end on the same day are
					// allowed.
					if (endDate.getTime() < beginDate.getTime()) {
						this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期必须大于开始日期.",
								"PricePolicyApplyEditPlugIn_8", "drp-mem-formplugin", new Object[0]),index+1));
						setValue(POLICY_START_TIME, oldDate, index);
						return;
					}
				}
			}
		}

		DynamicObjectCollection entrys = getModel().getEntryEntity(ITEM_ENTRY);
		Date beginDate = null;
		for (DynamicObject entry : entrys) {
			Date date = entry.getDate(POLICY_START_TIME);
			// Keeps the earliest start date; rows without a start date are ignored once a value is
			// held. Example: rows dated the 5th, empty and the 3rd give the 3rd; if no row has a
			// date, START_TIME is cleared.
			if (beginDate != null && (date == null || beginDate.getTime() <= date.getTime())) {
				continue;
			}
			beginDate = date;
		}
		setValue(START_TIME, beginDate);
	}

	/*
	 * 获取结束日期
	 *
	 * @param index
	 */
	protected void calcEndDate(int index,Date oldDate) {
		if (index >= 0) {
			DynamicObject orderEntry = getRowInfo(ITEM_ENTRY, index);
			if (orderEntry != null && orderEntry.getDate(POLICY_END_TIME) != null) {
				Date endDate = orderEntry.getDate(POLICY_END_TIME);
				// The end date is taken at the start of its day and compared with the start of
				// today. An end date of today passes, while yesterday fails and is reverted to
				// oldDate.
				endDate = DateUtil.getDayFirst(endDate);
				if ((endDate.getTime() < DateUtil.getDayFirst(new Date()).getTime())
						&& endDate.getTime() < System.currentTimeMillis()) {
					this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期必须大于当前日期.",
							"PricePolicyApplyEditPlugIn_9", "drp-mem-formplugin", new Object[0]),index+1));
					setValue(POLICY_END_TIME, oldDate, index);
					return;
				}
				Date beginDate = orderEntry.getDate(POLICY_START_TIME);
				if (beginDate != null) {
					// Both dates are taken at the start of the day, so an end on the same day as
					// the start is accepted.
					beginDate = DateUtil.getDayFirst(beginDate);
					if (endDate.getTime() < beginDate.getTime()) {
						this.getView().showMessage(String.format(ResManager.loadKDString("第%s行结束日期不能小于开始日期.",
								"PricePolicyApplyEditPlugIn_10", "drp-mem-formplugin", new Object[0]),index+1));
						setValue(POLICY_END_TIME, oldDate, index);
						return;
					}
				}
			}
		}

		DynamicObjectCollection entrys = getModel().getEntryEntity(ITEM_ENTRY);
		Date endDate = null;
		for (DynamicObject entry : entrys) {
			Date date = entry.getDate(POLICY_END_TIME);
			// Keeps the latest end date in the same way. Example: rows ending on the 10th and the
			// 20th set END_TIME to the 20th.
			if (endDate != null && (date == null || endDate.getTime() >= date.getTime())) {
				continue;
			}
			endDate = date;
		}
		setValue(END_TIME, endDate);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		// Only the save operation is handled; every other operation passes through after the
		// superclass hook.
		String key = ((AbstractOperate) e.getSource()).getOperateKey();

		switch (key) {
		// 保存的时候截断竞争态势与申请原因，最多2000字
		case "save": {
			// Values are converted with toString before measuring. Text longer than 2000
			// characters is cut to its first 2000 and written back to the model before the save
			// goes ahead.
			String compete = getModel().getValue(COMPETITION_STATUS).toString();
			if (compete.length() > 2000) {
				compete = compete.substring(0, 2000);
				getModel().setValue(COMPETITION_STATUS, compete );
			}
			String reason = getModel().getValue(APPLY_REASON).toString();
			if (reason.length() > 2000) {
				reason = reason.substring(0, 2000);
				getModel().setValue(APPLY_REASON, reason );
			}
			break;
		}
		}

	}

}
