/*
 * Drives a mobile list of cost applications that are audit-passed or partly refunded. A setFilter
 * listener on billlist joins the date, cost type, keyword and status conditions from
 * getDefaultFilter with the scope filters from CostAppFormUtil. It sorts by bill number descending
 * and shows the match count in the count label. Date edits and search text changes end in a list
 * refresh, and the search text reaches the filter through the page cache. The page cache entry
 * show records whether the execution time panel is visible: it is hidden once in beforeBindData,
 * then toggled by the drop-down button.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.BizBillStatusEnum;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.ToExecFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;

/**
 * Mobile list plugin that handles its own button clicks and the mobile search box, and builds the
 * billlist query filter in a setFilter listener.
 */
@SdkDeprecated
public class CostApplyListMobFormPlugin extends MEMBillFormMobPlugin implements ClickListener,MobileSearchTextChangeListener{
    /**
     * Control key of the button that toggles the EXCUTE_TIME_FILTER panel between shown and
     * hidden.
     */
    private final static String DROP_DOWN_BUTTON = "dropdownbutton";
    private final static String CUSTOMER_BUTTON = "customerbutton";
    private final static String EXCUTE_TIME_FILTER = "excutetimefilter";
    private final static String RESETBUTTON = "resetbutton";
    private final static String COST_APPLY_INFO = "costapplyinfo";
    /**
     * Page cache key for the trimmed search text, which getDefaultFilter reads to add the keyword
     * condition.
     */
    private final static String CACHE_TXT = "searchtxt";
    
    
    @Override
    public void initialize() {
        super.initialize();
        BillList list = this.getControl("billlist");    //获取单据列表
        // The listener rebuilds the list's filters whenever the list raises setFilter, so date and
        // search changes take effect through here.
        list.addSetFilterListener(new SetFilterListener() {        //监听过滤事件
            
            @Override
            public void setFilter(SetFilterEvent e) {
                List<QFilter> defaultFilter = e.getQFilters();
                // The event may carry no filter list; starting a new one lets the add below work.
                if(defaultFilter == null)
                    defaultFilter = new ArrayList<>();
            QFilter listFilter = getDefaultFilter();                                    //获取自定义过滤项
            QFilter depScopeFilter = CostAppFormUtil.getDepSopeFilter();                //获取员工关联的部门范围
            QFilter costFilter = CostAppFormUtil.getMobSetFilter();                     //获取员工构成细分费用项目权限
            // The scope filter is ORed with the filter from getMobSetFilter, or with a constant 1
            // = 1 condition when that returns null.
            if(costFilter != null)
                depScopeFilter = depScopeFilter.or(costFilter);
            else
                depScopeFilter = depScopeFilter.or(new QFilter("1","=",1));
            // The custom list conditions must hold together with the combined scope condition, and
            // the result is appended to any filters the list already had.
            QFilter tempFilter = listFilter.and(depScopeFilter);
            defaultFilter.add(tempFilter);
            e.setQFilters(defaultFilter);
            e.setOrderBy("billno desc");
            // Counting uses the same filter list that was just set on the list.
            statisticUnexecutoryBills(e.getQFilters());
            }
        });
    }
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before data binding so the execution time panel starts hidden on first load.
        hiddenDateFilter();
    }
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys are dispatched in click below, and the search control reports text changes to
        // click(MobileSearchTextChangeEvent).
        this.addClickListeners(new String[] { COST_APPLY_INFO,CUSTOMER_BUTTON,DROP_DOWN_BUTTON,RESETBUTTON });
        MobileSearch searchap = this.getView().getControl("mobilesearchap");//获取移动端搜索控件
        searchap.addMobileSearchTextChangeListener(this);
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(DROP_DOWN_BUTTON.equals(key)){
            openDateFilter();
        }else if(COST_APPLY_INFO.equals(key)){
            openCostApplyDetail(evt);
        }else if(CUSTOMER_BUTTON.equals(key)){
            openChooseCustomer();
            // 清空【执行时间】
        }else if(RESETBUTTON.equals(key)){
            resetApplyDateFilter();
        }
    }
    /**
     * Blanks both date bounds, and getDateFilter falls back to bills running on the current day
     * when a bound is missing.
     */
    private void resetApplyDateFilter() {
        this.getView().getControl("begindate").getModel().setValue("begindate", "");
        this.getView().getControl("enddate").getModel().setValue("enddate", "");
    }
    
    private void hiddenDateFilter(){
        // The show entry is absent only before the first hide, so later bindings keep whatever
        // visibility the drop-down button last chose.
        if(this.getPageCache().get("show") == null){
            Control control = this.getView().getControl(EXCUTE_TIME_FILTER);
            control.getView().setVisible(false, new String[] {EXCUTE_TIME_FILTER});
            this.getPageCache().put("show", "disVisible");
        }
    }

    /**
     * Queries mem_market_cost_apply with the list's filters and shows how many rows come back.
     * execstatus is selected, but no condition on it is added here. The list holds at least the
     * filter added in setFilter, so toArray returns exactly the list's filters.
     */
    private void statisticUnexecutoryBills(List<QFilter> qFilter) {
        //获取过滤后列表的总条数（按总单据算）
        DynamicObjectCollection rs = QueryServiceHelper.query("mem_market_cost_apply", "execstatus", qFilter.toArray(new QFilter[1]));
        Label control = this.getView().getControl("count");    //获取count标签
        control.setText(String.valueOf(rs.size()));                                //显示单据数
    }
    
    private void openDateFilter(){
        // Any value other than disVisible, including a missing entry, leads to hiding, so
        // successive clicks alternate shown and hidden.
        if("disVisible".equals(this.getPageCache().get("show"))){
            this.getView().setVisible(true, new String[] {EXCUTE_TIME_FILTER});
            this.getPageCache().put("show", "visible");
        }else{
            this.getView().setVisible(false, new String[] {EXCUTE_TIME_FILTER});
            this.getPageCache().put("show", "disVisible");
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the two date fields affect the list here.
        if("begindate".equals(key) || "enddate".equals(key)){
            Date beginDate = (Date) this.getModel().getValue("begindate");
            Date endDate = (Date) this.getModel().getValue("enddate");
                if(beginDate != null && endDate != null){
                    // Equal dates pass because compareTo returns 0. An end one day before the
                    // begin gives a negative result and goes to the tip branch.
                    if(endDate.compareTo(beginDate) >= 0){
                        BillList list = this.getControl("billlist");
                        list.refresh();
                    }else{
                        this.getView().showTipNotification(ResManager.loadKDString("结束日期必须大于开始日期", "CostApplyListMobFormPlugin_0", "drp-mem-formplugin",new Object[0]), 1000);
                        // Only the field just edited is cleared, which keeps the other bound, and
                        // the model's changed flag is then reset.
                        this.getModel().setValue(key, null);
                        this.getModel().setDataChanged(false);
                    }
                }else{
                    // With one or both dates empty the list refreshes, and getDateFilter then uses
                    // the current day.
                    BillList list = this.getControl("billlist");
                    list.refresh();
                }
        }
    }
    
    /**
     * selDatas from the client state of billlist is read as a list of lists, and the first item of
     * the first list is taken as the bill's primary key. With no selection nothing opens.
     */
    private void openCostApplyDetail(EventObject evt){
        Control control = (Control) evt.getSource();
        IClientViewProxy cvp = control.getView().getService(IClientViewProxy.class);
        LinkedHashMap billList = (LinkedHashMap) cvp.getViewState("billlist");
        List list = (List) billList.get("selDatas");
        if(list!=null && list.size()>0){
            List objs = (List) list.get(0);
            if(objs !=null && objs.size()>0){
                Object pk = objs.get(0);
                MobileBillShowParameter param = new MobileBillShowParameter();
                param.getOpenStyle().setShowType(ShowType.Floating);
                // The pk serves as the target key, as the pkId viewed in view status, and as the
                // applyid custom parameter for mem_cost_apply_detailmob.
                param.getOpenStyle().setTargetKey(pk.toString());
                param.setBillStatus(BillOperationStatus.VIEW);
                param.setStatus(OperationStatus.VIEW);
                param.setPkId(pk);
                param.setFormId("mem_cost_apply_detailmob");
                Map<String, Object> params = new HashMap<>();
                params.put("applyid", pk);
                param.setCustomParams(params);
                getView().showForm(param);
            }
        }
    }
    
    /**
     * Opens mem_customer_list_stamob as a floating form and passes the current begin and end
     * dates, which are null when unset.
     */
    private void openChooseCustomer() {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setFormId("mem_customer_list_stamob");    //弹出选择客户列表
        param.setStatus(OperationStatus.ADDNEW);
        Date beginDate = (Date) this.getModel().getValue("begindate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        param.setCustomParam("beginDate", beginDate);
        param.setCustomParam("endDate", endDate);
        getView().showForm(param);
    }
    
    @Override
    public void click(MobileSearchTextChangeEvent e) {
        String searchtxt = e.getText();
        // The text is trimmed before caching, so a search of only spaces caches an empty string
        // that getDefaultFilter skips.
        this.getPageCache().put(CACHE_TXT, searchtxt.trim());
        BillList list = this.getControl("billlist");
        list.refresh();    
    }
    //列表默认过滤条件：时间范围、费用类型、搜索关键字（费用项目、客户名称、单据编号）、单据状态
    protected QFilter getDefaultFilter(){
        // The date filter is the base, and each further condition is added to it. The results of
        // and and or are not reassigned, so the conditions are built on filter and keywordFilter
        // themselves.
        Long userId = UserServiceHelper.getCurrentUserId();
        UserServiceHelper.getUserMainOrgId(userId);
        QFilter filter = getDateFilter();
        filter.and(ToExecFilterUtil.getCostTypeFilter());
        String searchtxt = this.getPageCache().get(CACHE_TXT);
        // A null or blank cached text adds no keyword condition.
        if(searchtxt != null && StringUtils.isNotBlank(searchtxt.trim())){
        // For example, a cached text of ab becomes %ab%, which matches anywhere in an expense type
        // name, customer name or bill number.
        String likeValue = ("%" + searchtxt + "%");
        //按费用项目过滤
        QFilter qFilter = new QFilter("name", "like", likeValue);
        // Expense types are matched by name first, and their primary keys feed an in condition on
        // the bill's expensetype.
        DynamicObject[] expenseTypeList = BusinessDataServiceHelper.load("mem_expensetype", "id,number,name", qFilter.toArray());
        Set<Object> set = new HashSet<>(expenseTypeList.length);
        for (int i = 0; i < expenseTypeList.length; i++) {
            DynamicObject expensetype = expenseTypeList[i];
            set.add(expensetype.getPkValue());
        }
        // The three keyword matches are ORed, so a bill passes if any one of them matches.
        QFilter keywordFilter = new QFilter("expensetype","in",set);
        keywordFilter.or(new QFilter("customer.name","like",likeValue));
        keywordFilter.or(new QFilter("billno", "like", likeValue));
        filter.and(keywordFilter);
        }
        //添加单据状态过滤：审核通过或部分退款
        QFilter statusFilter = new QFilter("billstatus", "=", BizBillStatusEnum.AUDIDPASS.getValue());
        statusFilter.or(new QFilter("billstatus", "=",BizBillStatusEnum.PARTREFUND.getValue()));
        filter.and(statusFilter);
        return filter;
    }

    private QFilter getDateFilter(){
        // The condition on id is the base that the date conditions are added to.
        QFilter filter = new QFilter("id", "is not null",null);//验证 id不为空
        Date beginDate = (Date) this.getModel().getValue("begindate");//从当前视图的模型中获取开始日期
        Date endDate = (Date) this.getModel().getValue("enddate"); //从当前视图的模型中获取结束日日期
        //判断开始日期和结束日期是否有值
        if(beginDate != null && endDate != null) {
            //第一种情况：单据开始时间在查询的开始、结束时间范围内
            QFilter betweenFilter = new QFilter("begindate",">=",beginDate);
            betweenFilter.and("begindate", "<=" , endDate);
            //第二种情况：单据开始时间在查询的开始时间之前、结束时间在查询的开始时间之后
            QFilter coverFilter = new QFilter("begindate","<=",beginDate);
            coverFilter.and("enddate",">=",beginDate);
            // Together the two cases select bills that overlap the range. For a query from day 10
            // to day 20, a bill from day 15 to 30 matches the first case, one from day 5 to 12
            // matches the second, and one from day 21 to 25 matches neither.
            filter.and(betweenFilter.or(coverFilter));
        }else {
            //开始时间和结束时间为空时取当日
            Date date = new Date();
            // This branch also runs when only one bound is set. The reference is
            // DateUtil.getDayFirst of now, and a bill matches when it has begun by then and ends
            // on or after it.
            date = DateUtil.getDayFirst(date);
            //当前时间在单据的开始、结束日期内
            filter.and("begindate", "<=", date);
            filter.and("enddate", ">=", date);
            
        }
        return filter;
    }
}
