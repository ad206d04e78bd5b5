/*
 * Drives the edit form of a market cost reimbursement bill: it keeps each detail row's approved
 * and unapproved amounts and the header totals in step, fills payer bank details on the receivable
 * entry, sums the invoice amount and narrows the payer lookup. On a new bill, afterBindData fills
 * the offset-borrow entry with the current user's daily loan bills. propertyChanged sends each
 * change to handlers by the entity that owns the field and by the property name, and one change
 * can reach more than one handler. Header totals are rebuilt from every detail row by
 * calTotalAmount each time, not adjusted by the change alone.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.BigDecimalUtil;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.common.MEMUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用报销单-表单插件
 *
 */
@SdkDeprecated
public class MarketCostReimburseEditPlugin extends CostFormPlugin implements BeforeF7SelectListener {

	public static final Log logger = LogFactory.getLog(MarketCostReimburseEditPlugin.class);

	/**
	 * Control and field keys used throughout; they are protected instance fields, not constants,
	 * so a subclass can assign other keys before the handlers run.
	 */
	protected String TOOL_ENTRYS = "toolentrys";
	protected String TOOL_RECEIVABLE = "toolreceivable";
	protected String BTN_ADD_ENTRYS_ROW = "btnaddentrysrow";
	protected String BTN_DELETE_ENTRYS_ROW = "btnredeleteentrysrow";
	protected String BTN_ADD_RECEIVABLE_ROW = "btnaddreceivablerow";
	protected String BTN_DELETE_RECEIVABLE_ROW = "btndeletereceivablerow";

	protected String TOTAL_AMT_APPLY = "totalamtapply";// 申请金额合计
	protected String TOTAL_AMOUNT = "totalamount";// 本次报销合计
	protected String TOTAL_AMT_APPROVED = "totalamtapproved";// 核准金额合计
	protected String ENTRYS = "entrys";// 明细信息
	protected String AMT_APPLY = "amtapply";// 申请金额
	protected String AMT_APPROVED = "amtapproved";// 核准金额
	protected String AMT_UNAPPROVED = "amtunapproved";// 未核准金额
	protected String TOTAL_AMT_INVOICE = "totalamtinvoice";// 发票总金额
	protected String EXCLUDE_TAX_AMT = "excludetaxamt";// 不含税金额
	protected String TAX_RATE = "taxrate";// 税率
	protected String OFFSET_BORROW = "offsetborrow";// 扣除借款
	protected String BORROW = "borrow";// 借款单
	protected String BRW_REASONS = "brwreasons";// 借款事由
	protected String BRW_CURRENCY = "brwcurrency";// 借款币种
	protected String BRW_RATE = "brwrate";// 借款汇率
	protected String BRW_AMT = "brwamt";// 借款金额
	protected String BRW_AMT_LOCAL = "brwamtlocal";// 借款本位币
	protected String OFFSET_AMT = "offsetamt";// 扣款金额
	protected String OFFSET_AMT_LOCAL = "offsetamtlocal";// 扣款本位币
	protected String RECEIVABLE = "receivable";// 应收款单-分录
	protected String PAYER = "payer";// 付款人
	protected String PAYER_BANK = "payerbank";// 付款银行
	protected String PAYER_ACCOUNT = "payeraccount";// 付款银行账号
	protected String PAY_CURRENCY = "paycurrency";// 收款币种
	protected String PAY_RATE = "payrate";// 收款汇率
	protected String RECEIVABLE_AMT = "receivableamt";// 应收金额
	protected String RECEIVABLE_AMT_LOCAL = "receivableamtlocal";// 应收本位币金额

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		// Only the payer field gets extra filtering here; every other lookup keeps whatever the
		// superclass set.
		String key = e.getProperty().getName();
		switch (key) {

			case "payer":// 付款人过滤
				// With no main customer chosen, the literal "samplevendor" is passed as the
				// customer name, so the outpayer branch of setF7CustomerFilter still has a value
				// to match.
				DynamicObject customer = (DynamicObject) getModel().getValue("customer");// 主客户
				if (customer == null) {
					setF7CustomerFilter(e, "samplevendor");
				} else {
					setF7CustomerFilter(e, customer.getString("name"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Picks one of two filters. When the payee entity er_payeer has a dept field and the bill has
	 * a department, payees are limited to that department and customerName is not used. Otherwise
	 * payees are matched on outpayer. The filter is stored for the payer field with setF7Filter
	 * and, when an event is passed, also set on the list being opened, so e may be null to store
	 * the filter alone.
	 */
	protected void setF7CustomerFilter(BeforeF7SelectEvent e, String customerName) {
		logger.info("cusomterName:" + customerName);
		if (EntityMetadataCache.getDataEntityType("er_payeer").getAllFields().get("dept") != null
				&& getModel().getValue("dept") != null) {
			logger.info("部门过滤:" + getModel().getValue("dept"));
			QFilter filter = new QFilter("dept", "=", ((DynamicObject) getModel().getValue("dept")).getPkValue());// 部门过滤
			logger.info("filter:" + filter);
			setF7Filter("payer", filter);

			if (e != null) {
				((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
			}
		} else {// 付款人过滤
			// Loads the payees whose outpayer equals the name, then rebuilds the filter as an "in"
			// over the distinct outpayer values found; the set is empty when no payee matches.
			QFilter filter = new QFilter("outpayer", "=", customerName);
			logger.info("cfilter:" + filter);
			DynamicObject[] customerCollection = BusinessDataServiceHelper.load("er_payeer", "outpayer",
					filter.toArray());
			Set<Object> set = new HashSet<>(customerCollection.length);
			for (DynamicObject info : customerCollection) {
				set.add(info.get("outpayer"));
			}
			filter = new QFilter("outpayer", "in", set);
			setF7Filter("payer", filter);
			logger.info("cfilter:" + filter);
			if (e != null) {
				((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);

		// For viewexecdetail the first success key is used to find the bill's source bill, whose
		// cost execute detail opens in a new main tab; with no success key nothing opens.
		String operateKey = e.getOperateKey();
		if ("viewexecdetail".equals(operateKey)) {// 查看费用执行明细
			List<Object> successPkIds = e.getOperationResult().getSuccessPkIds();
			if (successPkIds != null && successPkIds.size() > 0) {
				Object pk = successPkIds.get(0);
				DynamicObject marketCostReimburse = QueryServiceHelper.queryOne(
						"mem_market_cost_reimburse", "id,sourcebillid",
						MEMFilterUtil.getPKQFilter(pk));
				CostAppFormUtil.openCostExecuteDetailForm(getView(), marketCostReimburse.get("sourcebillid"), null,
						ShowType.MainNewTabPage);
			}
		}
		if ("deleteoffset".equals(operateKey)) {// 删除冲销

		}
	}

	@Override
	protected String getEntryKey() {
		// Tells the superclass that the detail entry is "entrys".
		return ENTRYS;
	}

	@Override
	public void registerListener(EventObject eventobject) {
		super.registerListener(eventobject);
		// Item clicks from the receivable and detail toolbars reach itemClick, and the payer
		// lookup listener sends payer lookups to beforeF7Select.
		this.addItemClickListeners(new String[] { TOOL_RECEIVABLE });// 应收单
		this.addItemClickListeners(new String[] { TOOL_ENTRYS });// 费用明细
		// 付款人
		addF7Listener(this, PAYER);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String eventKey = evt.getItemKey();

		// Only the detail delete button is handled here, after the superclass has processed the
		// click.
		if (BTN_DELETE_ENTRYS_ROW.equals(eventKey)) {// 删除费用明细分录按钮
			btnDeleteEntrysRow_click(evt);
		}
	}

	@Override
	protected String[] getEntryActionControl() {
		// Names the detail delete button as the entry action control the superclass works with.
		return new String[] { BTN_DELETE_ENTRYS_ROW };
	}

	protected void btnDeleteEntrysRow_click(EventObject evt) {
		// Rebuilds header totals from whatever rows the detail entry holds at this point.
		calTotalAmount();
	}

	/**
	 * Replaces the offset-borrow rows with one row per daily loan bill whose applier is the
	 * current user. It returns early, leaving the entry as it was, when the form has no
	 * offset-borrow control or the user has no loan bills.
	 */
	protected void loadOffsetBorrow() {
		if (this.getControl(OFFSET_BORROW) == null) {
			return;
		}
		long userId = UserServiceHelper.getCurrentUserId();
		QFilter filter = new QFilter("applier", "=", userId);
		StringBuilder selector = new StringBuilder();
		selector.append("id").append(",");
		selector.append("number").append(",");
		selector.append("bizdate").append(",");
		selector.append("description").append(",");
		selector.append("currency").append(",");
		selector.append("currency.name").append(",");
		selector.append("approveamount").append(",");
		selector.append("loanamount").append(",");
		selector.append("usedamount");

		DynamicObject[] documents = BusinessDataServiceHelper.load("er_dailyloanbill", selector.toString(),
				new QFilter[]{filter});
		if (documents.length == 0)
			return;
		IDataModel model = this.getModel();
		// The writes sit between beginInit and endInit, with one view refresh at the end, so the
		// local amounts are set here directly rather than left to offsetborrow_changed.
		model.beginInit();
		model.deleteEntryData(OFFSET_BORROW);

		model.getDataEntity(true);
		// Rows are created in one batch, so row i is filled from documents[i].
		model.batchCreateNewEntryRow(OFFSET_BORROW, documents.length);
		for (int i = 0; i < documents.length; i++) {
			DynamicObject dynamicObject = documents[i];
			model.setValue("applydate", dynamicObject.get("bizdate"), i);
			model.setValue(BORROW, dynamicObject.getPkValue(), i);
			model.setValue(BRW_REASONS, dynamicObject.get("description"), i);
			model.setValue(BRW_CURRENCY, dynamicObject.get("currency"), i);
			// The rate is fixed at 1, which is why the local borrow and offset amounts are written
			// equal to their originals.
			model.setValue(BRW_RATE, 1, i);
			model.setValue(BRW_AMT, dynamicObject.get("approveamount"), i);
			model.setValue(BRW_AMT_LOCAL, dynamicObject.get("approveamount"), i);
			// Offset amount is the approved loan amount less the used amount: approved 1000 with
			// 300 used gives 700.
			model.setValue(OFFSET_AMT,
					BigDecimalUtil.subtractObject(dynamicObject.get("approveamount"), dynamicObject.get("usedamount")),
					i);
			model.setValue(OFFSET_AMT_LOCAL,
					BigDecimalUtil.subtractObject(dynamicObject.get("approveamount"), dynamicObject.get("usedamount")),
					i);
		}
		model.endInit();
		this.getView().updateView(OFFSET_BORROW);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Routing uses the entity of the first change only, together with the property name.
		String propertyName = e.getProperty().getName();
		ChangeData[] changeset = e.getChangeSet();
		String entityName = changeset[0].getDataEntity().getDataEntityType().getName();
		if (ENTRYS.equals(entityName)) {// 费用明细
			this.entrys_changed(e);
		}
		if (OFFSET_BORROW.equals(entityName)) {// 扣除借款
			this.offsetborrow_changed(e);
		}
		// The invoice total reacts to excludetaxamt or taxamount by name, whichever entity holds
		// them.
		if (EXCLUDE_TAX_AMT.equals(propertyName) || "taxamount".equals(propertyName)) {
			this.invoiceInfo_changed(e);
		}
		if (RECEIVABLE.equals(entityName)) {// 应收单
			this.receivable_changed(e);
		}
		// Choosing an item on a detail row fills that row's base and assist units.
		if("iteminfo".equals(propertyName)){
			setUnit(getRowIndex(e));
		}
	}

	private void setUnit(int index){
		// Each unit is written only when the lookup for the row's item returns one, so a unit that
		// is not found leaves the row's current value in place.
		Object itemPK = getEntryF7PKValue(ENTRYS, "iteminfo", index);
		Object baseUnit = MEMUtil.queryMasteridBaseUnitId(itemPK);
		if(baseUnit!=null){
			getModel().setValue("baseunit",baseUnit,index);
		}
		Object assistUnit = MEMUtil.queryMasteridAssistUnitId(itemPK);
		if(assistUnit!=null){
			getModel().setValue("assistunit",assistUnit,index);
		}

	}

	/**
	 * Local offset copies the offset amount one to one, matching the rate of 1 set at load, zero
	 * included.
	 */
	protected void offsetborrow_changed(PropertyChangedArgs e) {
		// Works on the row of the first change; a null offset amount leaves the local amount
		// unchanged.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		DynamicObject row = this.getModel().getEntryRowEntity(OFFSET_BORROW, rowIndex);

		if (row.getBigDecimal(OFFSET_AMT) != null) {
			row.set(OFFSET_AMT_LOCAL, row.getBigDecimal(OFFSET_AMT));
		}
	}

	/**
	 * Handles three field groups. amtapply is in both of the first two, so editing it runs both:
	 * the first copies amount into approved, the second then finds unapproved = amount - approved
	 * = 0.
	 */
	protected void entrys_changed(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeset = e.getChangeSet();
		int rowIndex = changeset[0].getRowIndex();
		// Editing amount or amtapply makes approved equal to amount and unapproved zero; amount
		// 500 gives approved 500 and unapproved 0. Null amounts count as zero.
		if ("amount".equals(propertyName) || AMT_APPLY.equals(propertyName)) {
			DynamicObject row = this.getModel().getEntryRowEntity(ENTRYS, rowIndex);
			// 申请金额
			BigDecimal amtApply = row.get(AMT_APPLY) == null ? BigDecimal.ZERO : (BigDecimal) row.get(AMT_APPLY);
			// 本次报销
			BigDecimal amount = row.get("amount") == null ? BigDecimal.ZERO : (BigDecimal) row.get("amount");
			// 核准金额：同步本次报销
			row.set(AMT_APPROVED, amount);
			// 未核准金额：置为0
			row.set(AMT_UNAPPROVED, amount.subtract(amount));
			// 表头合计
			this.calTotalAmount();
			// 更新视图
			this.getView().updateView(ENTRYS);
		}
		// Unapproved becomes amount minus approved, nulls counted as zero: amount 500 with
		// approved 420 gives 80. Totals and the view are refreshed after.
		if (AMT_APPROVED.equals(propertyName) || AMT_APPLY.equals(propertyName)) {
			DynamicObject row = this.getModel().getEntryRowEntity(ENTRYS, rowIndex);
			// 本次报销
			BigDecimal amount = row.get("amount") == null ? BigDecimal.ZERO : (BigDecimal) row.get("amount");
			// 核准金额
			BigDecimal amtApproved = row.get(AMT_APPROVED) == null ? BigDecimal.ZERO
					: (BigDecimal) row.get(AMT_APPROVED);
			// 未核准金额 = 本次报销 - 核准金额
			row.set(AMT_UNAPPROVED, amount.subtract(amtApproved));
			// 表头合计
			this.calTotalAmount();
			// 更新视图
			this.getView().updateView(ENTRYS);
		}
		// A direct edit of unapproved only refreshes the header totals.
		if (AMT_UNAPPROVED.equals(propertyName)) {
			this.calTotalAmount();
		}
	}

	/**
	 * Sums applied, reimbursed and approved amounts over every detail row, each null counted as
	 * zero, and writes them to the three header totals; an empty entry sets all three to zero.
	 */
	protected void calTotalAmount() {
		int rowCount = this.getModel().getEntryRowCount(ENTRYS);
		// 表头合计
		BigDecimal amtApplySum = BigDecimal.ZERO;
		BigDecimal amountSum = BigDecimal.ZERO;
		BigDecimal amtApprovedSum = BigDecimal.ZERO;
		BigDecimal amtUnApprovedSum = BigDecimal.ZERO;
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			this.getModel().getEntryRowEntity(ENTRYS, rowIndex);
			// 申请金额
			BigDecimal amtApply = this.getModel().getValue(AMT_APPLY, rowIndex) == null ? BigDecimal.ZERO
					: (BigDecimal) this.getModel().getValue(AMT_APPLY, rowIndex);
			// 本次报销
			BigDecimal amount = this.getModel().getValue("amount", rowIndex) == null ? BigDecimal.ZERO
					: (BigDecimal) this.getModel().getValue("amount", rowIndex);
			// 核准金额
			BigDecimal amtApproved = this.getModel().getValue(AMT_APPROVED, rowIndex) == null ? BigDecimal.ZERO
					: (BigDecimal) this.getModel().getValue(AMT_APPROVED, rowIndex);
			// 未核准金额
			BigDecimal amtUnApproved = this.getModel().getValue(AMT_UNAPPROVED, rowIndex) == null ? BigDecimal.ZERO
					: (BigDecimal) this.getModel().getValue(AMT_UNAPPROVED, rowIndex);
			amtApplySum = amtApplySum.add(amtApply);
			amountSum = amountSum.add(amount);
			amtApprovedSum = amtApprovedSum.add(amtApproved);
			amtUnApprovedSum = amtUnApprovedSum.add(amtUnApproved);
		}
		this.getModel().setValue(TOTAL_AMT_APPLY, amtApplySum);
		this.getModel().setValue(TOTAL_AMOUNT, amountSum);
		// The approved total written here is the value receivable_changed copies into a receivable
		// row when a payer is chosen.
		this.getModel().setValue(TOTAL_AMT_APPROVED, amtApprovedSum);
	}

	/**
	 * 应收单分录变化处理
	 *
	 * @param e
	 */
	protected void receivable_changed(PropertyChangedArgs e) {

		String propertyName = e.getProperty().getName();
		ChangeData[] changeset = e.getChangeSet();
		int rowIndex = changeset[0].getRowIndex();
		DynamicObject row = this.getModel().getEntryRowEntity(RECEIVABLE, rowIndex);
		// Choosing a payer loads that record from the payer's own entity type to copy its bank and
		// account; clearing the payer clears bank and account but leaves the amounts.
		if (PAYER.equals(propertyName)) {// 付款人
			DynamicObject payer = row.getDynamicObject(PAYER);// 付款人
			if (payer != null) {
				StringBuilder selector = new StringBuilder();
				selector.append("id").append(",");
				selector.append("payer").append(",");
				selector.append("payer.id").append(",");
				selector.append("payer.number").append(",");
				selector.append("payer.name").append(",");
				selector.append("outpayer").append(",");
				selector.append(PAYER_BANK).append(",");
				selector.append(PAYER_BANK + ".id").append(",");
				selector.append(PAYER_BANK + ".number").append(",");
				selector.append(PAYER_BANK + ".name").append(",");
				selector.append(PAYER_ACCOUNT);
				// When the payer record cannot be loaded, nothing on the row changes.
				DynamicObject document = BusinessDataServiceHelper.loadSingle(payer.getPkValue(),
						payer.getDataEntityType().getName(), selector.toString());
				// 付款银行、付款银行账号
				if (document != null) {
					row.set(PAYER_BANK, document.getDynamicObject(PAYER_BANK));
					row.set(PAYER_ACCOUNT, document.get(PAYER_ACCOUNT));
					// 设置应收金额
					row.set(RECEIVABLE_AMT, this.getModel().getValue(TOTAL_AMT_APPROVED));
					this.calReceivableAmtLocal(row);
				}
			} else {
				// 付款银行、付款银行账号
				row.set(PAYER_BANK, null);
				row.set(PAYER_ACCOUNT, null);
			}
			this.getView().updateView(RECEIVABLE);
		}
		// Changing the rate or the receivable amount only recomputes the local amount.
		if (PAY_RATE.equals(propertyName) || RECEIVABLE_AMT.equals(propertyName)) {// 收款汇率或应收金额
			this.calReceivableAmtLocal(row);
			this.getView().updateView(RECEIVABLE);
		}
	}

	/**
	 * Local amount is pay rate times receivable amount: rate 7.1 and amount 100 give 710.
	 */
	private void calReceivableAmtLocal(DynamicObject row) {
		row.set(RECEIVABLE_AMT_LOCAL,
				BigDecimalUtil.multiplyObject(row.get(PAY_RATE), row.get(RECEIVABLE_AMT), 10));
	}

	/**
	 * Reads both header fields, so an edit to either one rebuilds the whole total: 1000 excluding
	 * tax plus 130 tax gives 1130.
	 */
	protected void invoiceInfo_changed(PropertyChangedArgs e) {
		IDataModel dataModel = this.getModel();
		// 发票信息: 不含税金额+税额
		dataModel.setValue(TOTAL_AMT_INVOICE,
				BigDecimalUtil.addObject(dataModel.getValue(EXCLUDE_TAX_AMT), dataModel.getValue("taxamount")));

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// Loan bills are preloaded only when the form opens to add a new bill, so opening a saved
		// bill keeps its stored offset rows.
		if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
			this.loadOffsetBorrow();
		}
	}

	@Override
	public void beforeBindData(EventObject e) {

		super.beforeBindData(e);

	}


}
