/*
 * Shows cost-apply entries as card rows (shop, item, amount) and, in the embedded container
 * executeinfoflex, the execution list for one selected entry. afterBindData calls
 * initShopExecTreeFlex. That method gets entry IDs from getApplyId, stops and closes the view when
 * no mem_marketcostexecute record points at them, then fills one row per entry through
 * setShopTreeFlex and opens the list for the first entry. A click on the card entry reopens the
 * list using the entryid of the current row.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 费用执行查询
 */
@SdkDeprecated
public class CostExecuteDetailFormPlugin extends AbstractFormPlugin implements ClickListener {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//加载执行分录
		initShopExecTreeFlex();
		CardEntry grid = this.getView().getControl("shopentryentity");
		// Selecting row 0 keeps the current row in step with the list that initShopExecTreeFlex
		// opened for the first entry.
		grid.selectRows(0);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		this.addClickListeners(new String[]{"shopcardentry"});
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		// 获取事件源
		Control control = (Control) evt.getSource();
		
		// 单据点击事件
		String key = control.getKey();

		if ("shopcardentry".equals(key)) {
			
			// entryid was written into each row by setShopTreeFlex, so the embedded list switches
			// to the clicked entry's executions.
			this.showForm(getModel().getValue("entryid").toString());

		}
	}
	
	protected void initShopExecTreeFlex(){
		//加载执行分录
		IDataModel model=this.getModel();
		// Every return path must reach endInit; the early exit below calls it before returning.
		model.beginInit();
		model.deleteEntryData("shopentryentity");
		model.getDataEntity(true );
		Set<Object> set=this.getApplyId();
		// As written here getApplyId always returns a set, possibly empty, so this execution check
		// always runs.
		if(set!=null){
			QFilter[] qFilter = MEMFilterUtil.getQFilter("costapplyentry", "in", set);
			DynamicObjectCollection costExecCollection = QueryServiceHelper.query("mem_marketcostexecute", "id", qFilter);
			//为空直接退出
			if(costExecCollection.isEmpty()){
				// When none of the entries has an execution record, the message is shown and the
				// form closes without filling any row.
				this.getView().showMessage(ResManager.loadKDString("没有执行信息","CostExecuteDetailFormPlugin_0","drp-mem-formplugin", new Object[0]));
				this.getView().close();
				model.endInit();
				return;
			}
		}
		QFilter[] qfilter = MEMFilterUtil.getQFilter("id", "in", set);
		DynamicObjectCollection entryInfo = QueryServiceHelper.query("mem_market_costapplyentry",
				this.getOql().toString(), qfilter, null);
        		// Each returned entry gets a new row, filled in the order the query returned them.
        		if (entryInfo.size() > 0) {
		        for (int i = 0; i < entryInfo.size(); i++) {
		        	int rowIndex = model.createNewEntryRow("shopentryentity");
		            DynamicObject entry = entryInfo.get(i);
		            this.setShopTreeFlex(entry, rowIndex);
		        }
		        //第一条分录所对应执行信息
		        this.showForm(entryInfo.get(0).getString("id"));
        }
		model.endInit();
		// The rows were created inside beginInit/endInit, so the entry control is refreshed
		// explicitly.
		this.getView().updateView("shopentryentity");
	}
	


	/**
	 * 获取费用申请分录ID,用于查询费用执行
	 */
	protected Set<Object> getApplyId(){
		//优先取分录上的
		Object markCostApplyBillEntryId=this.getView().getFormShowParameter().getCustomParam("COST_APPLY_ENTRYID");
		// A single entry ID passed by the caller takes priority; the bill's entries are used only
		// when it is absent.
		Set<Object> set = new HashSet<Object>();
		if(markCostApplyBillEntryId!=null){
			set.add(markCostApplyBillEntryId);
		}
		//如果没有获取到分录，则取单据上的所有分录ID
		if(set.isEmpty()){
			Object markCostApplyBillId = this.getView().getFormShowParameter().getCustomParam("COST_APPLY_BILLID");
			//从库里查询单据的分录主键
			if (markCostApplyBillId!=null) {
				// The bill ID is parsed as a long, and the loaded bill is used directly, so the
				// bill must exist.
				DynamicObject markCostApplyBill = BusinessDataServiceHelper.loadSingle("mem_market_cost_apply",
						"id,entryentity.id", MEMFilterUtil.getQFilter("id",
								Long.parseLong(markCostApplyBillId.toString())));
				DynamicObjectCollection entryCollection = markCostApplyBill.getDynamicObjectCollection("entryentity");
				for (int i = 0; i < entryCollection.size(); i++) {
					DynamicObject entry = entryCollection.get(i);
					set.add(entry.getPkValue());
				}
			}
		}
		return set;
	}

	private Object getOql() {
		StringBuffer oql = new StringBuffer();
		// setShopTreeFlex reads exactly these field names from each returned row.
		oql.append("id,shop.name,iteminfo.name,amount");
		return oql;
	}

	private void setShopTreeFlex(DynamicObject entry, int rowIndex) {
		this.getModel().setValue("iteminfo", entry.getString("iteminfo.name"), rowIndex);
		this.getModel().setValue("shop", entry.getString("shop.name"), rowIndex);
		if(entry.getBigDecimal("amount")!=null){
			// ROUND_HALF_UP rounds to the nearest cent, so 12.341 becomes 12.34 and 12.345 becomes
			// 12.35. A null amount leaves the cell empty.
			this.getModel().setValue("amount", entry.getBigDecimal("amount").setScale(2, BigDecimal.ROUND_HALF_UP),rowIndex);
		}
		// Stored as a string; click reads it back to reopen the execution list.
		this.getModel().setValue("entryid", entry.getString("id"),rowIndex);
	}


	private void showForm(String entryid) {
		FormShowParameter param = new FormShowParameter();
	    // InContainer with target executeinfoflex replaces that panel's content instead of opening
	    // a new window.
	    param.getOpenStyle().setShowType(ShowType.InContainer);
	    param.getOpenStyle().setTargetKey("executeinfoflex");
		param.setFormId("mem_costexecute_list");
		Map<String, Object> params = new HashMap<String, Object>();
		// Passes the chosen entry ID under COST_APPLY_ENTRYID.
		params.put("COST_APPLY_ENTRYID", entryid);
		param.setCustomParams(params);
		this.getView().showForm(param);
	}
}
