/*
 * Shows a mobile list of shops for picking one for a cost application entry, limited to the
 * channel passed in as customerId and to any search text typed. The list only loads after a
 * location request. beforeBindData asks the device for its position, and the locate callback
 * passes the coordinates to loadEntry, which builds the filters and refreshes the list. Search
 * text is kept in the page cache and then triggers a new location request, and closing the
 * add-shop form does the same. A row click asks the user to confirm the shop. On Yes, the shop is
 * written into the entry passed as entryId and the cost execute form opens.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ShopManListMobPlugin extends MEMBillFormMobPlugin
				implements MobileSearchTextChangeListener,ListRowClickListener{

	/**
	 * Control keys used to look up the list, toolbar, search box and add-shop button on this form.
	 */
	protected static final String BILLLLISTAP   = "billlistap";
	protected static final String MTOOLBARAP    = "mtoolbarap";
	protected static final String SEARCH        = "search";
	protected static final String BTNADDSHOP    = "btnaddshop";
	//日志实例
    public static final Log logger = LogFactory.getLog(ShopManListMobPlugin.class);
    
    /**
     * Shows flexpanelap1 (the empty state) only when the list model reports zero rows and its
     * query result collection is also empty; otherwise shows flexpanelap.
     */
    protected void setToolVisibel() 
    {
    	BillList itemlist = this.getControl(BILLLLISTAP);
        //列表没有数据时显示flexpanelap1,否则显示flexpanelap
        if (itemlist.getListModel().getDataCount() == 0 && itemlist.getListModel().getQueryResult().getCollection().size()==0 )
        {
			this.getView().setVisible(false, "flexpanelap");
			this.getView().setVisible(true, "flexpanelap1");
        }
        else 
        {
        	this.getView().setVisible(true, "flexpanelap");
			this.getView().setVisible(false, "flexpanelap1");
		}
	}
    
    @Override
    public void beforeBindData(EventObject e) {
    	// The list is not filled here: it is filled in locate once the device returns a position.
    	super.beforeBindData(e);
        //请求手机定位,定位结果在locate中加载列表
        ((MobileBillView) this.getView()).locate();
    }
    
    @Override
	public void locate(LocateEvent e) 
	{
		super.locate(e);
        logger.info("locate start ------");

        // Without a location only a tip is shown and loadEntry is not called, so the list keeps
        // whatever it showed before.
        if (e.getMobLocation() != null) 
        {
    		logger.info("locate CityId = " + e.getMobLocation().getCityId());
    		logger.info("locate Latitude = " + e.getMobLocation().getLatitude());
    		logger.info("locate Longitude = " + e.getMobLocation().getLongitude());
    		logger.info("locate District = " + e.getMobLocation().getDistrict());

    		//计算距离
    		Object latitude = e.getMobLocation().getLatitude();
    		Object longitude = e.getMobLocation().getLongitude();
    		String cityId = e.getMobLocation().getCityId();
    		// Longitude goes first here, matching the parameter order of loadEntry, which is the
    		// reverse of the order read above.
    		loadEntry(longitude, latitude, cityId);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("未获取到手机定位信息！", 
					"ShopManListMobPlugin_0", "drp-mem-formplugin", new Object[0]), 3000);
            logger.info("do not get MobLocation ------");
		} 
	}
    
    /**
     * 列表加载Items
     */
    protected void loadEntry(Object longitude, Object latitude,String cityId)
    {
    	// Builds the filter list from the channel filter and the search filter, installs a
    	// distance-aware data provider, then refreshes the list and updates the empty-state
    	// panels.
    	BillList itemlist = this.getControl(BILLLLISTAP);
    	List<QFilter> filterList = new ArrayList<>();
    	
        List<QFilter> defaultFilters = getDefaultFilters(cityId);
        if (defaultFilters != null && defaultFilters.size()!=0) {
        	filterList.addAll(defaultFilters);
        }
        
		// The text comes from click(MobileSearchTextChangeEvent). A null, empty or blank value
		// adds no search filter.
		String context = getPageCache().get("searchTxt");
		if(context != null && !context.trim().equals(""))
		{
	    	// For example, the text "A01" becomes "%A01%", so one filter matches shops whose name
	    	// or number contains A01. The two conditions are joined by OR inside that single
	    	// filter.
	    	String txt = "%"+context+"%";
          	QFilter filter = new QFilter("name", "like", txt);
          	filter.or("number", "like", txt);
          	filterList.add(filter);
		}
        
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.setQFilters(filterList);
        // Replaces the list's data provider with ShopDistanceDataProvider, built from the
        // coordinates as strings.
        itemlist.addCreateListDataProviderListener(new CreateListDataProviderListener() {
            @Override
            public void createListDataProvider(BeforeCreateListDataProviderArgs args) {            	
            	args.setListDataProvider(new ShopDistanceDataProvider(longitude.toString(), latitude.toString()));
            }
        });

        // The filter must be set before refresh so the refresh uses it. setToolVisibel runs after
        // refresh so it sees the new row count.
        itemlist.setQueryFilterParameter(filterParameter);
        itemlist.refresh();
        setToolVisibel();
    }
    
    /** 列表加载过滤条件
     * @return 默认过滤条件列表，一般很少或没有
     */
    protected List<QFilter> getDefaultFilters(String cityId) 
    {
        // Returns an empty list when no customerId was passed, and then the list is not limited to
        // a channel.
        List<QFilter> filterList = new ArrayList<>(0);
        
    	//渠道Id
    	Object customerId = this.getView().getFormShowParameter().getCustomParam("customerId");
        if (customerId!=null){
        	filterList.add(new QFilter("channel.id", "=", customerId ));
        }
        return filterList;
    }
    
    @Override
    public void registerListener(EventObject e) 
    {
    	//新增网点注册事件
    	this.addClickListeners(BTNADDSHOP);
    	
        //列表事件注册
        BillList itemList = this.getView().getControl(BILLLLISTAP);
        // This plugin receives row clicks through listRowClick.
        itemList.addListRowClickListener(this);
        
        //查询
        MobileSearch search = this.getView().getControl(SEARCH);
        // Search text changes arrive in click(MobileSearchTextChangeEvent).
        search.addMobileSearchTextChangeListener(this);
    }

    //查询文本改变事件
    @Override
    public void click(MobileSearchTextChangeEvent e) 
    {
    	Object context = e.getText();
    	// The text is cached so the next loadEntry, reached through the locate callback, can read
    	// it. The list is reloaded by a new location request because only the locate event
    	// supplies the coordinates that loadEntry needs.
    	this.getPageCache().put("searchTxt", context.toString());
    	//刷新列表
    	((MobileBillView) this.getView()).locate();
    }
    
    /**
     * 按钮点击事件  
     */
    @Override
    public void click(EventObject evt) 
    {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Only the add-shop button is handled; every other key falls through to default and does
        // nothing.
        switch(key) {
        case BTNADDSHOP://新增网点
        	openAddShopPage();
            break;
            
        default:
            break;
        }
    }
    
    protected void openAddShopPage()
    {
        // Forwards customerId and entryId so the shop edit form can fill in the channel and later
        // write the new shop into the same entry.
        Object customerId = this.getView().getFormShowParameter().getCustomParam("customerId");
        Object entryId = this.getView().getFormShowParameter().getCustomParam("entryId");
        Map<String,Object> customParam = new HashMap<>();
        customParam.put("customerId", customerId);
        customParam.put("entryId", entryId);
    	MobileFormShowParameter mobparameter = new MobileFormShowParameter();
        mobparameter.setCustomParams(customParam);
        mobparameter.setStatus(OperationStatus.ADDNEW);
        mobparameter.getOpenStyle().setShowType(ShowType.Floating);
        mobparameter.setFormId("mem_shopmanageeditmob");
        // The action id "closeNewShop" is matched in closedCallBack when the floating form closes.
        CloseCallBack closeCallBack = new CloseCallBack(this,"closeNewShop");
        mobparameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(mobparameter); 
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) 
    {
    	// Reloads through a location request so a shop just added can appear in the list.
    	if ("closeNewShop".equals(e.getActionId()))
        {
    		((MobileBillView) this.getView()).locate();
        }
    }
    
    @Override
    public void listRowClick(ListRowClickEvent e) 
    {
    	BillList list = this.getView().getControl(BILLLLISTAP);
        ListSelectedRow row = list.getCurrentSelectedRowInfo();
        // The primary key name and entity name come from the list control and are used to query
        // the clicked shop's name for the confirm text.
        String pkName = list.getEntityType().getPrimaryKey().getName();
        String entityName = list.getEntryEntity();

        // 弹确认框
        if (row != null) 
        {
        	// 查询门店当前信息
        	Object pk = row.getPrimaryKeyValue();
            QFilter filters = new QFilter(pkName, "=", pk);
            DynamicObject shopInfo  = QueryServiceHelper.queryOne(entityName, pkName + ",name",filters.toArray());
        	
            // "selectData" is the id that confirmCallBack checks.
            ConfirmCallBackListener callBack = new ConfirmCallBackListener("selectData");
            this.getView().showConfirm(String.format(ResManager.loadKDString("确认选择门店[%s]吗？", 
            		"ShopManListMobPlugin_1", "drp-mem-formplugin", new Object[0]),
            		shopInfo.getString("name")),
            		MessageBoxOptions.YesNo, callBack);
        }
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent ms) 
    {
    	if ("selectData".equals(ms.getCallBackId())) 
        {
            // Any answer other than Yes ends here, and nothing is saved.
            if (!ms.getResult().equals(MessageBoxResult.Yes)) {
                return;
            }
            // The shop is saved before the execute form opens. If saveShop throws because the
            // entry already has a shop, the form is not opened.
            saveShop();
            
            openCostExecuteEdit();
        }
    }
    
    private void saveShop()
    {
    	// The shop id is read again from the list's current selected row, the same row that was
    	// confirmed.
    	Object shopId = getShopId();
    	Object entryId = this.getView().getFormShowParameter().getCustomParam("entryId");
        // Without an entryId nothing is saved and no message is shown.
        if(entryId != null)
        {
        	DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry");
        	
        	// Refuses to replace a shop that is already set on the entry, raising a business
        	// exception instead.
        	if(entry.get("shop") != null)
        		throw new KDBizException(ResManager.loadKDString("分录已指定门店，不能重复指定！", 
        				"ShopManListMobPlugin_2", "drp-mem-formplugin", new Object[0]));
        	
        	entry.set("shop", shopId);
        	//保存
        	SaveServiceHelper.save(new DynamicObject[]{entry});
        	
        	this.getView().showSuccessNotification(ResManager.loadKDString("门店指定成功！", 
        			"ShopManListMobPlugin_3", "drp-mem-formplugin", new Object[0]));
        }
    }
    
	private void openCostExecuteEdit()
	{
        Object entryId = this.getView().getFormShowParameter().getCustomParam("entryId");
        // With no entryId there is no application entry to execute against, so no form opens.
        if(entryId == null)
        {
        	return;
        }
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.setStatus(OperationStatus.VIEW);
        // The execute form receives the application entry id under the key applyEntryId.
        param.setCustomParam("applyEntryId", entryId);
        param.setStatus(OperationStatus.ADDNEW);
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setFormId("mem_costexecute_editmob");
        this.getView().showForm(param);
	}
    
    private Object getShopId() 
    {
    	BillList list = this.getView().getControl(BILLLLISTAP);
        ListSelectedRow row = list.getCurrentSelectedRowInfo();
        return row.getPrimaryKeyValue();
    }
    
    protected void selectData() 
    {
        // Sends the selected shop's primary key back to the parent form, then closes this view.
        this.getView().returnDataToParent(getShopId());
        this.getView().close();
    }
}
