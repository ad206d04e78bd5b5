/*
 * Shows a market cost application bill on mobile: header values go into labels, and the bill's
 * entry rows are queried again from mem_market_costapplyentry into a card entry that can be
 * searched. Each load rebuilds the rows and stores a row-index-to-entry-id map in CacheUtil under
 * a key scoped to the page, and the click handlers read that map back. Clicking a row checks that
 * today falls within the entry's activity dates. The click then opens a floating shop chooser if
 * the entry has no shop, or a new cost execution form if it has one. The chooser's callback saves
 * the picked shop on the entry and reloads the rows.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mdr.common.util.CacheUtil;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.MEMUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用申请 单据详情 (手机)
 *
 */
@SdkDeprecated
public class CostApplyDetailMobFormPlugin extends MEMBillFormMobPlugin implements MobileSearchTextChangeListener,
        RowClickEventListener {
    private final static String ENTRYENTITY = "entryentity";
    private static final String LBVIEW = "lbview";
    protected final static String SEARCH = "search";
    /**
     * Key under which the bill's primary key is cached; built in initialize from the entity name
     * and page id, so each open page has its own key.
     */
    protected String pkCacheId = "";
    /**
     * Key under which entryIdMap is cached for this page; the row click and shop lookup read the
     * map from the cache rather than from the field.
     */
    protected String cacheId = "";
    /**
     * Maps "rowIndex_N" to the entry id string of card row N, rebuilt by every loadEntry that
     * finds data.
     */
    protected Map<String, Object> entryIdMap = new HashMap<>(16);

    @Override
    public void initialize() {
        super.initialize();
        cacheId = getModel().getDataEntityType().getName() + "_entry_" + getView().getPageId();
        pkCacheId = getModel().getDataEntityType().getName() + "_PK_" + getView().getPageId();
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // The primary key is cached only on the first bind; later binds keep that first value, and
        // getApplyEntryFilter uses it before the model's key.
        if (CacheUtil.get(pkCacheId, Object.class) == null) {
            CacheUtil.put(pkCacheId, getModel().getDataEntity().getPkValue());
        }
        loadHead();
        loadEntry();
    }

    private void loadHead() {
        IDataModel model = this.getModel();
        DynamicObject cus = (DynamicObject) model.getValue("customer");
        if (cus != null) {
            ((Label) this.getControl("lb_customer")).setText(cus.getString("name"));
        }
        DynamicObject costType = (DynamicObject) model.getValue("expensetype");
        if (costType != null) {
            ((Label) this.getControl("lb_expensetype")).setText(costType.getString("name"));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date begindate = (Date) model.getValue("begindate");
        if (begindate != null) {
            ((Label) this.getControl("lb_begindate")).setText(sdf.format(begindate));
        }
        Date enddate = (Date) model.getValue("enddate");
        if (enddate != null) {
            ((Label) this.getControl("lb_enddate")).setText(sdf.format(enddate));
        }
        ((Label) this.getControl("lb_billno")).setText(model.getValue("billno").toString());
        Date billdate = (Date) model.getValue("billdate");
        if (billdate != null) {
            ((Label) this.getControl("lb_billdate")).setText(sdf.format(billdate));
        }

        BigDecimal bd = (BigDecimal) model.getValue("totalamount");
        if (bd != null) {
            // Rounds half up to two decimals before display, e.g. 12.345 becomes 12.35 and shows
            // as "￥12.35".
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            ((Label) this.getControl("lb_totalamount")).setText("￥" + bd);
        }

    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs event) {
        super.afterAddRow(event);
    }

    @Override
    public void registerListener(EventObject event) {
        this.addClickListeners(new String[]{LBVIEW});
        MobileSearch search = getView().getControl(SEARCH);
        search.addMobileSearchTextChangeListener(this);
        CardEntry cardE = getView().getControl(ENTRYENTITY);
        cardE.addRowClickListener(this);
    }

    @Override
    public void click(MobileSearchTextChangeEvent event) {
        loadEntry();
    }

    /**
     * 加载分录数据
     */
    protected void loadEntry() {
        IDataModel model = this.getModel();
        // Init mode wraps the rebuild so that the setValue calls below are loaded as data;
        // deleting the old rows first keeps a reload or search from appending duplicates.
        model.beginInit();
        model.deleteEntryData(ENTRYENTITY);
        model.getDataEntity(true);
        DynamicObject[] datas = getApplyEntryData();
        if (datas != null && datas.length != 0) {
            // 记录行号与分录ID的对应关系，供点击行时取分录ID
            entryIdMap = new HashMap<>(datas.length);
            // All rows are created in one batch and filled by index, so row i holds datas[i] in
            // the query's shop-name order.
            model.batchCreateNewEntryRow(ENTRYENTITY, datas.length);
            for (int i = 0; i < datas.length; i++) {
                DynamicObject data = datas[i];
                int rowIndex = i;
                model.setValue("id", data.get("id"), rowIndex);
                DynamicObject shop = data.getDynamicObject("shop");
                if (shop != null) {
                    model.setValue("shop", data.getDynamicObject("shop"), rowIndex);
                    // Shop name is shown through a per-row label property on the client; with no
                    // shop the localized "no shop specified" text is shown instead.
                    setLabelText("lb_shopname", i, data.getDynamicObject("shop").getString("name"));
                } else {
                    setLabelText("lb_shopname", i, ResManager.loadKDString("未指定门店", "CostApplyDetailMobFormPlugin_0", "drp-mem-formplugin", new Object[0]));
                }
                model.setValue("iteminfo", data.get("iteminfo"), rowIndex);
                model.setValue("amount", data.get("amount"), rowIndex);
                // For example, the third row is stored under "rowIndex_2".
                entryIdMap.put("rowIndex_" + rowIndex, data.getString("id"));
            }
            // The map is cached only when the query returned rows; on an empty result both the
            // cache and the field keep the previous load's contents.
            CacheUtil.put(cacheId, entryIdMap);
        }
        model.endInit();
        // The card entry is pushed to the client explicitly after endInit so that the rebuilt rows
        // are shown.
        this.getView().updateView(ENTRYENTITY);
    }


    /**
     * Builds {key: {"text": text}} and calls the card entry's setCustomProperties for the given
     * row, setting a label's text inside that row.
     */
    private void setLabelText(String key, int rowIndex, String text) {
        Map<String, Object> activeItem = new HashMap<>();
        Map<String, String> propertiesMap = new HashMap<>();
        propertiesMap.put("text", text);
        activeItem.put(key, propertiesMap);
        this.getView().getService(IClientViewProxy.class).invokeControlMethod(ENTRYENTITY, "setCustomProperties",
                new Object[]{rowIndex, activeItem});
    }

    /**
     * 费用申请 单据分录数据 查询
     */
    protected DynamicObject[] getApplyEntryData() {
        String entityName = "mem_market_costapplyentry";
        String selector = getApplyEntrySelector();
        QFilter[] filters = getApplyEntryFilter().toArray();
        // Sorting by shop name fixes the row order that entryIdMap indexes depend on.
        return BusinessDataServiceHelper.load(entityName, selector, filters, "shop.name asc");
    }

    /**
     * 费用申请分录 查询字段
     */
    protected String getApplyEntrySelector() {
        // Loads the entry id, amount, shop fields and iteminfo fields, which include the name and
        // title that the search filter matches on.
        StringBuilder selector = new StringBuilder();
        selector.append("id,").append('\n');
        selector.append("isexecuted,").append('\n');
        selector.append("amount,").append('\n');
        selector.append("shop,").append('\n');
        selector.append("shop.id,").append('\n');
        selector.append("shop.name,").append('\n');
        selector.append("shop.address,").append('\n');
        selector.append("iteminfo,").append('\n');
        selector.append("iteminfo.id,").append('\n');
        selector.append("iteminfo.name,").append('\n');
        selector.append("iteminfo.title").append('\n');
        return selector.toString();
    }

    /**
     * 费用申请分录 过滤条件
     */
    protected QFilter getApplyEntryFilter() {
        MobileSearch search = this.getView().getControl(SEARCH);
        String searchtxt = search.getText();
        Object billId;
        if (CacheUtil.get(pkCacheId, Object.class) != null) {
            billId = CacheUtil.get(pkCacheId, Object.class);
        } else {
            billId = this.getModel().getDataEntity().getPkValue();
        }
        // Always restricted to the current bill's entries; a search text that is null or only
        // spaces adds nothing more.
        QFilter filters = new QFilter("bill", "=", billId);
        if (searchtxt != null && searchtxt.trim().length() != 0) {
            // Text " abc " becomes "%abc%" and is matched against shop.name or, depending on
            // MEMUtil.isSplitMDEApp, against iteminfo.title or iteminfo.name.
            String likeValue = "%" + searchtxt.trim() + "%";
            QFilter searchFilter = new QFilter("shop.name", "like", likeValue);
            if (MEMUtil.isSplitMDEApp()) {
                searchFilter.or("iteminfo.title", "like", likeValue);
            } else {
                searchFilter.or("iteminfo.name", "like", likeValue);
            }
            filters.and(searchFilter);
        }
        return filters;
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent event) {
        RowClickEventListener.super.entryRowDoubleClick(event);
    }

    @Override
    public void entryRowClick(RowClickEvent event) {
        RowClickEventListener.super.entryRowClick(event);
        CardEntry ce = getView().getControl(ENTRYENTITY);
        int[] rows = ce.getSelectRows();
        if (rows.length == 0) {
            getView().showMessage(ResManager.loadKDString("请选择一行！", "CostApplyDetailMobFormPlugin_1", "drp-mem-formplugin", new Object[0]));
            return;
        }
        // Only the first selected row is used.
        int rowIndex = ce.getSelectRows()[0];
        entryIdMap = CacheUtil.get(cacheId, HashMap.class);
        Object entryId = entryIdMap.get("rowIndex_" + rowIndex);

        DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry");
        Date date = new Date();
        // Today is normalized with DateUtil.getDayFirst so that it can be compared with the
        // entry's begin and end dates by day.
        date = DateUtil.getDayFirst(date);

        Date begin = entry.getDate("entrybegindate");
        Date end = entry.getDate("entryenddate");
        // Execution is allowed only when begin <= today <= end; before the begin date or after the
        // end date a tip is shown for 2000 ms and nothing opens.
        if (begin.compareTo(date) > 0) {
            getView().showTipNotification(ResManager.loadKDString("活动时间未到，不允许执行", "CostApplyDetailMobFormPlugin_2", "drp-mem-formplugin", new Object[0]), 2000);
        } else if (end.compareTo(date) < 0) {
            getView().showTipNotification(ResManager.loadKDString("活动时间结束，不允许执行", "CostApplyDetailMobFormPlugin_3", "drp-mem-formplugin", new Object[0]), 2000);
        } else {
            // An entry without a shop must first be assigned one: the chooser gets the parent
            // bill's customer id, and the shop is saved in closedCallBack.
            if (entry.getDynamicObject("shop") == null) {
                openShopChoose(entry.get("bill.customer.id"));
            } else {
                // A null execution id with an entry id opens the execution form in ADDNEW for this
                // entry.
                openCostExecuteEditMob(null, entryId);
            }
        }

    }

    /**
     * 打开 门店选择列表
     */
    private void openShopChoose(Object cusId) {
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setCustomParam("customerId", cusId);
        // The entry id is looked up again from the current selection through getClickRowPk and
        // travels to the chooser as a custom parameter.
        param.setCustomParam("entryId", getClickRowPk());
        param.setFormId("mem_shopmanlistmob");
        // The action id "closeShopChoose" is what closedCallBack matches to handle the chosen
        // shop.
        param.setCloseCallBack(new CloseCallBack(this, "closeShopChoose"));
        getView().showForm(param);
    }

    /**
     * 打开费用活动执行 手机编辑界面
     *
     * @param costExecutId 为空时，新增
     */
    protected void openCostExecuteEditMob(Object costExecutId, Object applyEntryId) {
        MobileBaseShowParameter mobparameter = new MobileBaseShowParameter();
        Map<String, Object> customParam = new HashMap<String, Object>();
        // When both ids are given, the entry id branch runs second, so its ADDNEW status replaces
        // VIEW.
        if (costExecutId != null) {// 执行单重新打开
            mobparameter.setPkId(costExecutId);
            mobparameter.setStatus(OperationStatus.VIEW);
        }
        if (applyEntryId != null) {
            customParam.put("applyEntryId", applyEntryId);
            mobparameter.setStatus(OperationStatus.ADDNEW);
        }
        mobparameter.setCustomParams(customParam);
        mobparameter.getOpenStyle().setShowType(ShowType.Floating);
        mobparameter.setFormId("mem_costexecute_editmob");
        getView().showForm(mobparameter);
    }

    /**
     * 根据费用申请分录获取 执行单id
     * 数据为空时，返回null
     */
    protected Object getCostExecuteId(Object applyEntryId) {
        // Picks the newest execution for the entry by sorting on createtime descending and taking
        // the first row.
        QFilter f = new QFilter("costapplyentry.id", "=", applyEntryId);
        DynamicObjectCollection rs = QueryServiceHelper.query("mem_marketcostexecute", "id", f.toArray(),
                "createtime desc");
        return rs.size() > 0 ? rs.get(0).get("id") : null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if ("closeShopChoose".equals(event.getActionId())) {
            // The chooser returns a shop id; a null value or an id not found in mem_shopmanage
            // leaves the entry unchanged and skips the reload.
            Object shopId = event.getReturnData();
            if (shopId == null) {
                return;
            }
            if (!QueryServiceHelper.exists("mem_shopmanage", shopId)) {
                return;
            }
            saveShop(shopId);
            // Reload so the row's shop label and model value show the newly saved shop.
            loadEntry();
        }
    }

    /**
     * 保存门店
     */
    private void saveShop(Object shopId) {
        // Uses the row still selected in the card entry; with no selection getClickRowPk returns
        // null, so nothing is saved and no success tip is shown.
        Object entryId = getClickRowPk();
        if (entryId != null) {
            DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry");
            entry.set("shop", shopId);
            SaveServiceHelper.save(new DynamicObject[]{entry});
            getView().showSuccessNotification(ResManager.loadKDString("门店指定成功！", "CostApplyDetailMobFormPlugin_4", "drp-mem-formplugin", new Object[0]));
        }

    }

    /**
     * Same lookup as in entryRowClick: first selected row index, turned into an entry id through
     * the cached map; with nothing selected it shows a prompt and returns null.
     */
    private Object getClickRowPk() {
        CardEntry ce = getView().getControl(ENTRYENTITY);
        int[] rows = ce.getSelectRows();
        if (rows.length == 0) {
            getView().showMessage(ResManager.loadKDString("请选择一行！", "CostApplyDetailMobFormPlugin_1", "drp-mem-formplugin", new Object[0]));
            return null;
        }
        int rowIndex = ce.getSelectRows()[0];
        entryIdMap = CacheUtil.get(cacheId, HashMap.class);
        return entryIdMap.get("rowIndex_" + rowIndex);
    }
}
