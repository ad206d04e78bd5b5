/*
 * Fills in a mobile form for adding a shop. The channel comes from the customerId parameter, and
 * the form's flexpanelap panel is hidden on bind. Pressing a button requests the device location,
 * and the locate callback writes longitude, latitude and address into the model. Changes to the
 * channel, shop type and shop region fields cascade into channel group, sales region, channel
 * type, area and city number. After a successful save, the new shop is written into the cost
 * application entry passed as entryId, and the cost execute form opens.
 */
package kd.drp.mem.formplugin.cost;

import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.LocateEvent;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

/** 新增、编辑网点
 */
@SdkDeprecated
public class ShopManageEditMobPlugin extends MEMBillFormMobPlugin implements BeforeF7SelectListener {

	/**
	 * Model field keys for the channel, channel group, sales region and shop region.
	 */
	private static String CHANNEL 		= "channel";
	private static String CHANNELGROUP  = "channelgroup";
	private static String REGION 		= "region";
	private static String SHOPREGION	= "shopregion";
	
	//日志实例
    public static final Log logger = LogFactory.getLog(ShopManageEditMobPlugin.class);
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Only a successful "save" operation links the shop and opens the execute form. Other
        // operations and failed saves do nothing here.
        if (e.getOperateKey().equals("save")) {
            // 操作成功
            if (e.getOperationResult().isSuccess()) 
            {
            	// After the save, the model's id is the saved shop's primary key, which is stored
            	// on the application entry.
            	saveShop(getModel().getValue("id"));
            	openCostExecuteEdit();
            }
        }
    }   
    
    private void saveShop(Object shopId)
    {
    	Object entryId = this.getView().getFormShowParameter().getCustomParam("entryId");
        if(entryId != null)
        {
        	// Loads the cost application entry. If a shop is already set on it, the exception
        	// below stops both the link and the execute form that follows.
        	DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry");
        	
        	if(entry.get("shop") != null)
        		throw new KDBizException(ResManager.loadKDString("分录已指定门店，不能重复指定！", 
        				"ShopManageEditMobPlugin_0", "drp-mem-formplugin", new Object[0]));
        	
        	entry.set("shop", shopId);
        	//保存
        	SaveServiceHelper.save(new DynamicObject[]{entry});
        	
        	this.getView().showSuccessNotification(ResManager.loadKDString("门店指定成功！", 
        			"ShopManageEditMobPlugin_1", "drp-mem-formplugin", new Object[0]));
        }
    }
    
	private void openCostExecuteEdit()
	{
        // Opens the execute form only when an application entry id was passed in, handing it over
        // as applyEntryId.
        Object entryId = this.getView().getFormShowParameter().getCustomParam("entryId");
        if(entryId != null)
        {
            MobileBillShowParameter param = new MobileBillShowParameter();
            param.setStatus(OperationStatus.VIEW);
            param.setCustomParam("applyEntryId", entryId);
            param.setStatus(OperationStatus.ADDNEW);
            param.getOpenStyle().setShowType(ShowType.Floating);
            param.setFormId("mem_costexecute_editmob");
            this.getView().showForm(param);
        }
	}
    
    @Override
    public void beforeBindData(EventObject eventobject) {
        super.beforeBindData(eventobject);
        //渠道
		getModel().setValue(CHANNEL, this.getView().getFormShowParameter().getCustomParam("customerId"));
		// Hides the flexpanelap panel every time data is bound.
		hiddenFlexpanelap("flexpanelap");
    }
    
    private String getShopNumber()
    {
    	// Builds an unsaved shop object with its channel loaded from customerId, so the code rule
    	// service can pick a rule and produce a number from it. It throws when no customerId was
    	// passed.
    	DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("mem_shopmanage");
    	
    	Object customerId = this.getView().getFormShowParameter().getCustomParam("customerId");
    	if(customerId == null)
    	{
    		throw new KDBizException(ResManager.loadKDString("未传入渠道参数...", 
    				"ShopManageEditMobPlugin_2", "drp-mem-formplugin", new Object[0]));
    	}
    	DynamicObject channel = BusinessDataServiceHelper.loadSingle(customerId, "mdr_customer");
    	obj.set("channel", channel);
        CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule(obj.getDataEntityType().getName(), obj, null);
        return CodeRuleServiceHelper.getNumber(codeRuleInfo, obj);
    }
    
    private void setLocation()
    {
    	((IMobileView) this.getView()).locate();
    }
    
    @Override
	public void locate(LocateEvent e) 
	{
		super.locate(e);
        logger.info("locate in -------");
        if (e.getMobLocation() != null) 
        {
        	// Each Float is turned into a Double through its string form, so 22.3f is stored as
        	// 22.3 rather than the widened 22.299999237060547.
        	Float lon = e.getMobLocation().getLongitude();
        	Float lat = e.getMobLocation().getLatitude();
        	
        	getModel().setValue("longitude", Double.valueOf(lon.toString()) );
        	getModel().setValue("latitude", Double.valueOf(lat.toString()));
        	
        	// The device's full address text is written into the address field.
        	getModel().setValue("address", e.getMobLocation().getAddressdetail());//完整的地址文本，对应详细地址栏。
		} 
        else 
        {
			this.getView().showTipNotification(ResManager.loadKDString("未获取到手机定位信息！", 
					"ShopManageEditMobPlugin_3", "drp-mem-formplugin", new Object[0]), 3000);
		}
	}
    
    private void hiddenFlexpanelap(String key) {
        // Hides the control with the given key through the view that owns it.
        Control control = this.getView().getControl(key);
        control.getView().setVisible(false, key);
    }

    @Override
    public void registerListener(EventObject eventobject) 
    {
        super.registerListener(eventobject);
        // Registers buttonap, but click reacts to any Button source it receives.
        addClickListeners("buttonap");
    }
    
    @Override
    public void click(EventObject evt)
    {
        super.click(evt);
        Object source = evt.getSource();
        // Any Button click starts a location request. The result comes back through locate.
        if (source instanceof Button) 
        {
        	logger.info("click in -------");
        	setLocation();            
        }
    }
    
    /** 数据更新
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        IDataModel dataModel = this.getModel();
        // Each handler matches one property name, so a single change runs at most one of these
        // branches.
        if (CHANNEL.equals(propertyName)) {
            channel_changeed(dataModel);
        }
        if ("shoptype".equals(propertyName)) 
        {
        	shoptype_changeed(dataModel);
		}
        //网点省份改变,自动设置区域编号
        if (SHOPREGION.equals(propertyName)) 
        {
        	// Takes the first change only. citynumber becomes the city number of the nearest
        	// city-level ancestor, or null, as it does for a cleared region.
        	Object region = e.getChangeSet()[0].getNewValue();
        	Object cityNumber = region == null ? null : getCityNumber(region.toString());
        	getModel().setValue("citynumber", cityNumber);
        }
    }

    //根据公共县市区获取到市级区域的编号
    private Object getCityNumber(String id) 
    {
    	// Starts from the given division and walks up its parents until a division marked as a
    	// city is found.
    	QFilter filter = new QFilter("id","=", id);
    	//get city
    	DynamicObject admindivision = BusinessDataServiceHelper.loadSingle("bd_admindivision", "parent,citynumber,parent.id,parent.number,number,iscity", filter.toArray()); 
    	// For example, with district → city → province, the district has iscity false, so its
    	// parent is loaded and that parent's citynumber is returned. If no ancestor is a city, the
    	// loop runs out of parents and null is returned.
    	while (admindivision != null) 
    	{
    		if (admindivision.getBoolean("iscity")) 
    		{
    			return  admindivision.getString("citynumber");
    		}
    		else 
    		{
    			// The parent held in the record has only id and number loaded, so it is reloaded
    			// by primary key to read iscity, citynumber and its own parent.
    			admindivision = admindivision.getDynamicObject("parent");
    			if (admindivision != null)
    				admindivision = BusinessDataServiceHelper.loadSingle("bd_admindivision",
    						"parent,citynumber,parent.id,parent.number,number,iscity", 
    						MEMFilterUtil.getPKQFilter(admindivision.getPkValue()));
			}
		}
    	return null;
    }

	protected void shoptype_changeed(IDataModel dataModel)
	{
		// The area is set from the shop type's arearange before the reload. The shop type is then
		// reloaded with its channeltype reference so that channeltype can be copied into the
		// model.
		DynamicObject channelInfo = 	(DynamicObject) dataModel.getValue("shoptype") ;
		if(channelInfo!=null) {
			//自动设置规划类型
			getModel().setValue("area", channelInfo.getString("arearange"));
			
			//获取数据
	        QFilter filter = new QFilter("id", "=", channelInfo.getPkValue());

			StringBuilder selector  =new StringBuilder();		
			selector.append("id,");
			selector.append("number,");
			selector.append("name,");
			selector.append("channeltype,");
			selector.append("channeltype.id,");
			selector.append("channeltype.number,");
			selector.append("channeltype.name");
			

			DynamicObject[] documents = BusinessDataServiceHelper.load(channelInfo.getDataEntityType().getName(), 
					selector.toString(), new QFilter[]{filter});

			// If the shop type record is not found, the area stays set but channeltype is left
			// unchanged.
			if( documents == null || documents.length == 0) return;

			DynamicObject info = documents[0];
			//渠道类型
	        DynamicObject channeltype = (DynamicObject)info.get("channeltype");
	        	
			getModel().setValue("channeltype", channeltype);
		}
	}
    
    /** 渠道改变后,自动加载客户分类和销区
     * @param dataModel　
     */
    protected void channel_changeed(IDataModel dataModel) 
    {
    	
		// Reloads the selected channel with its customer group and sales region and copies both
		// into the model. When the channel is cleared, both fields keep their old values.
		DynamicObject channelInfo = 	(DynamicObject) dataModel.getValue(CHANNEL) ;
		if(channelInfo!=null) 
		{
			//获取数据
	        QFilter filter = new QFilter("id", "=", channelInfo.getPkValue());

			StringBuilder selector  =new StringBuilder();		
			selector.append("id,");
			selector.append("number,");
			selector.append("name,");
			selector.append("customergroup,");
			selector.append("customergroup.id,");
			selector.append("customergroup.number,");
			selector.append("customergroup.name,");
			selector.append("region,");
			selector.append("region.id,");
			selector.append("region.number,");
			selector.append("region.name");

			// The record is loaded from the channel value's own entity type, filtered by its
			// primary key, and the first result is used.
			DynamicObject[] documents = BusinessDataServiceHelper.load(channelInfo.getDataEntityType().getName(), 
					selector.toString(), new QFilter[]{filter});

			if( documents == null || documents.length == 0) return;

			DynamicObject info = documents[0];
			//客户分类
			DynamicObject customergroup = (DynamicObject)info.get("customergroup");
			//设置客户分类
			getModel().setValue(CHANNELGROUP, customergroup);
			//所属销区
			DynamicObject region =(DynamicObject)info.get("region");
			//设置销区
			getModel().setValue(REGION, region);
		}
	}
	
    /** 菜单点击
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Only the base class handling runs for menu item clicks.
        super.itemClick(evt);
    }

    /** F7事件
     */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
	}
	
}
