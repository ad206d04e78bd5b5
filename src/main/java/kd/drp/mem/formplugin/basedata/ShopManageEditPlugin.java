/*
 * Drives the shop edit form. Field changes reach propertyChanged, which fills dependent fields
 * from records loaded on demand: shop type gives channel type and area, channel gives channel
 * group, and shop region gives city number. The shop type handler stores the area range in the
 * page cache before the area handler reads it, so the two must run in that order. The channel
 * picker lists only customers that are not internal organizations. The locate button sends the
 * address text to the map control, and a point picked on the map writes coordinates back to the
 * form, plus a rebuilt address when the point has no origin.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ShopManageEditPlugin extends MEMFormPlugin implements BeforeF7SelectListener, ClickListener, MapSelectListener {

    /**
     * Keys of the point map delivered by the map select event; lat and lng sit in the nested map
     * stored under point, while address, longitude and latitude are also form field keys written
     * by select.
     */
    protected  static final String LAT = "lat";
    protected  static final String LNG = "lng";
    protected  static final String LATITUDE = "latitude";
    protected  static final String LONGITUDE = "longitude";
    protected  static final String POINT = "point";
    protected  static final String ADDRESS = "address";
    protected  static final String CITY = "city";
    protected  static final String DISTRICT = "district";
    protected  static final String PROVINCE = "province";
    protected  static final String ORIGIN = "origin";
    /**
     * Page cache key holding the area range of the last chosen shop type.
     */
    protected static final String SHOP_AREA="shopArea";
    protected  static final String AREA = "area";
    /**
     * Form field set to the customer group of the chosen channel.
     */
    private static String CHANNELGROUP = "channelgroup";
    protected static final String CHANNEL = "channel";
    private static String REGION = "region";
    protected static final String BTN_LOCATE="btnlocate";
    protected static final String SHOP_MAP="shopmap";

    /**
     * Argument key and client method name used when the locate button asks the map control to find
     * the typed address.
     */
    protected static final String DETAIL_ADDRESS="detailAddress";
    protected static final String SELECT_ADDRESS="selectAddress";

    protected static final String SHOPREGION = "shopregion";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }


    /**
     * Hooks up the three listeners this class implements: the channel F7 filter, the locate button
     * and map point selection; it expects a map control under shopmap on the form.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addF7Listener(this, new String[]{CHANNEL});
        this.addClickListeners(BTN_LOCATE);
        MapControl map = this.getView().getControl(SHOP_MAP);
        map.addSelectListener(this);
    }

    /**
     * 字段修改值监听
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        IDataModel dataModel = this.getModel();
        // Shop type first caches the area range, then the area handler copies the cached value
        // into the area field; if the type is cleared nothing new is cached, so area receives
        // whatever was cached earlier, or null.
        if ("shoptype".equals(propertyName)) {
            this.shoptype_changeed(dataModel);
            this.shopArea_changeed();
        }
        if (CHANNEL.equals(propertyName)) {
            this.channel_changeed(dataModel);
        }

        //门店区域
        if (SHOPREGION.equals(propertyName)) {
            // Only the first change row is read; its new value is the region id as text and must
            // parse as a long. A cleared region clears the city number.
            Object region = e.getChangeSet()[0].getNewValue();
            Object citynumber = region == null ? null : getCityNumber(region.toString());
            this.getModel().setValue("citynumber", citynumber);
        }
    }

    /**
     * 门店区域关联更新城市组字段
     * @return
     */
    private Object getCityNumber(String id) {
        // Walks up the administrative division tree from the given id until a division flagged
        // iscity is found, and returns its city number; for example, a district whose parent is a
        // city returns the parent's citynumber after two loads. Returns null when the id has no
        // record or no ancestor is a city.
        QFilter qFilter = new QFilter("id", "=", Long.parseLong(id));
        DynamicObject admindivision = BusinessDataServiceHelper.loadSingle("bd_admindivision", "parent,citynumber,parent.id,parent.number," +
                        "number,iscity", qFilter.toArray());
        while(admindivision != null) {
            if (admindivision.getBoolean("iscity")) {
                return admindivision.getString("citynumber");
            } else {
                // The parent reference carries only the selected parent fields (id and number), so
                // it is reloaded by key to read its own iscity, citynumber and parent.
                admindivision = admindivision.getDynamicObject("parent");
                if (admindivision != null) {
                    admindivision = BusinessDataServiceHelper.loadSingle("bd_admindivision", "parent,citynumber,parent.id,parent.number," +
                            "number,iscity", MEMFilterUtil.getPKQFilter(admindivision.getPkValue()));
                }
            }
        }
        return null;
    }

    /**
     * 监听菜单点击事件
     * @param evt
     */
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

    }

    /**
     * 监听按钮点击事件
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Button) {
            Button btn = (Button) source;
            // Passes the current address text to the map control's client-side selectAddress
            // method, wrapped in a map under detailAddress.
            if(BTN_LOCATE.equals(btn.getKey())){
                IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                Map<String, Object> map = new HashMap<>();
                map.put(DETAIL_ADDRESS, this.getValue(ADDRESS));
                proxy.invokeControlMethod(SHOP_MAP, SELECT_ADDRESS, new Object[]{map});
            }

        }
    }

    /**
     * 门店类型字段修改值监听事件
     * @param dataModel
     */
    protected void shoptype_changeed(IDataModel dataModel) {
        // A cleared type does nothing, leaving the channel type and the cached area range as they
        // were.
        DynamicObject shopInfo = (DynamicObject)dataModel.getValue("shoptype");
        if (shopInfo != null) {
            this.getPageCache().put(SHOP_AREA, shopInfo.get("arearange").toString());
            StringBuilder selector = new StringBuilder();
            selector.append("id,");
            selector.append("number,");
            selector.append("name,");
            selector.append("channeltype,");
            selector.append("channeltype.id,");
            selector.append("channeltype.number,");
            selector.append("channeltype.name");
            // Reloads the shop type by key with its channel type fields, then copies that channel
            // type to the form.
            DynamicObject info = BusinessDataServiceHelper.loadSingle(shopInfo.getPkValue(), shopInfo.getDataEntityType().getName(), selector.toString());
            if (info != null) {
                DynamicObject channeltype = (DynamicObject)info.get("channeltype");
                this.getModel().setValue("channeltype", channeltype);
            }
        }

    }

    /**
     * 门店类型修改后按缓存的面积范围更新营业面积
     */
    protected void shopArea_changeed() {
        this.getModel().setValue(AREA, this.getPageCache().get(SHOP_AREA));
    }

    /**
     * 渠道字段修改值监听
     * @param dataModel
     */
    protected void channel_changeed(IDataModel dataModel) {
        // Loads the chosen channel by key with its customer group and copies that group into the
        // channel group field; a cleared channel or a missing record leaves the group unchanged.
        DynamicObject channelInfo = (DynamicObject)dataModel.getValue(CHANNEL);
        if (channelInfo != null) {
            QFilter[] filter = MEMFilterUtil.getPKQFilter(channelInfo.getPkValue());
            StringBuilder selector = new StringBuilder();
            selector.append("id,");
            selector.append("number,");
            selector.append("name,");
            selector.append("customergroup,");
            selector.append("customergroup.id,");
            selector.append("customergroup.number,");
            selector.append("customergroup.name");
            DynamicObject[] documents = BusinessDataServiceHelper.load(channelInfo.getDataEntityType().getName(), selector.toString(), filter);
            if (documents == null || documents.length == 0) {
                return;
            }
            DynamicObject info = documents[0];
            DynamicObject customergroup = info.getDynamicObject("customergroup");
            this.getModel().setValue(CHANNELGROUP, customergroup);
        }
    }

    /**
     * f7点击事件监听
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the channel field gets a filter; other F7 fields open unfiltered.
        final String key = evt.getProperty().getName();
        switch (key) {
            case CHANNEL:
                this.setChannelFilter(evt);
                break;
            default:
                break;
        }
    }

    /**
     * 仅查询非内部组织的客户
     * @param e
     */
    protected void setChannelFilter(BeforeF7SelectEvent e) {
        // Collects the ids of every mdr_customer record with isinnerorg false and restricts the
        // channel picker to them, both as the stored F7 filter and, when an event is given, on the
        // list about to open.
        Set<Object> outerorgs = new HashSet<>();
        QFilter filter = new QFilter("isinnerorg", "=", Boolean.FALSE);
        DynamicObjectCollection outerorgCustomerCollection =	QueryServiceHelper.query("mdr_customer", "id", filter.toArray());
        for (DynamicObject outerorgCustomer : outerorgCustomerCollection) {
            outerorgs.add(outerorgCustomer.get("id"));
        }
        filter = new QFilter("id", "in", outerorgs);
        this.setF7Filter(CHANNEL, filter);
        if (e != null) {
            ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
        }
    }

    @Override
    public void select(MapSelectEvent evt) {
        Map<String, Object> point = evt.getPoint();
        // A pick with no origin gets its address rebuilt by prepending province, city and district
        // the text lacks. With province P, city C, district D and address S: pcd becomes PCD,
        // which S lacks, so D is prepended; the text has no PC, so C is prepended; it has no P, so
        // P is prepended, giving PCDS. If P already contains 市, pcd is P plus D, without the city.
        if(point.get(ORIGIN) == null || StringUtils.isEmpty(point.get(ORIGIN).toString())){
            Object province = point.get(PROVINCE);
            StringBuilder detailAddress = new StringBuilder();
            detailAddress.append(point.get(ADDRESS));
            String pcd = province.toString();
            if (point.get(DISTRICT) != null && point.get(DISTRICT).toString().length()>0) {
                if(pcd.indexOf('市')<0){
                    pcd+=point.get(CITY)+""+point.get(DISTRICT);
                }
                else{
                    pcd+=point.get(DISTRICT);
                }
                if(detailAddress.indexOf(pcd)<0){
                    detailAddress.insert(0,point.get(DISTRICT));
                }
            }
            if(detailAddress.indexOf(province+""+point.get(CITY))<0)
                detailAddress.insert(0,point.get(CITY));
            if(detailAddress.indexOf(province.toString())<0)
                detailAddress.insert(0,province);
            this.setValue(ADDRESS,detailAddress.toString());
        }
        // Coordinates are written for every pick, with or without an origin.
        Map coordinate = (Map)point.get(POINT);
        this.setValue(LONGITUDE,coordinate.get(LNG));
        this.setValue(LATITUDE,coordinate.get(LAT));
    }

}
