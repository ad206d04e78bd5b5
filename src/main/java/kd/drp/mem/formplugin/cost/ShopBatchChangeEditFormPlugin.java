/*
 * Loads the shops whose keys arrive in the "shop_pk_collection" custom parameter into an entry
 * grid, one row per shop, copying each shop property whose key matches a grid column. A single
 * after-change channel field picks a target channel, and its selector is limited to customers not
 * flagged as inner organisations. Picking a value writes it into the channel column of every row
 * at once. On save the target is reapplied to all rows and each row's channel is copied into the
 * last-save column; if a target is set, the change record form then opens with the shop keys,
 * target channel, current time and creator. The "returndata" operation copies each row's
 * last-saved channel back into its channel.
 */
package kd.drp.mem.formplugin.cost;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.formplugin.basedata.MEMFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @apiNote :批量变更的表单插件
 */

@SuppressWarnings({"unused", "MagicConstant"})
@SdkDeprecated
public class ShopBatchChangeEditFormPlugin extends MEMFormPlugin implements BeforeF7SelectListener {

    // Model property keys: the entry grid, its channel, last-save and source-shop columns, the
    // header after-change channel field and the creator field.
    protected static final String CHANNEL = "channel";
    protected static final String ENTRYENTITY = "entryentity";
    protected static final String AFTERCHANGECHANNEL = "afterchangechannel";
    public static final String LASTSAVECHANNEL = "lastsavechannel";
    public static final String CREATER = "creater";
    public static final String SOURCESHOPID = "sourceshopid";


    // The F7 listener must be registered here, or beforeF7Select never fires for the after-change
    // channel field.
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        /*添加AFTERCHANGECHANNEL字段选择监听器*/
        this.addF7Listener(this, AFTERCHANGECHANNEL);
    }

    // Only the after-change channel field gets a filter; any other F7 opens with the platform's
    // default list.
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        String key = e.getProperty().getName();
        switch (key) {
            /*设置操作渠道过滤*/
            case AFTERCHANGECHANNEL:
                setChannelFilter(e);
                break;
            default:
                break;
        }


    }

    // Collects the id of every mdr_customer whose isinnerorg is false into a set, which drops
    // duplicates, then builds an "id in" filter from it. The filter is set as the field's own F7
    // filter and also, during a select event, on the list that is about to open.
    protected void setChannelFilter(BeforeF7SelectEvent e) {
        HashSet<Object> outerorgs = new HashSet<>();
        QFilter filter = new QFilter("isinnerorg", "=", false);
        DynamicObjectCollection outerorgCustomerCollection = QueryServiceHelper.query("mdr_customer", "id", filter.toArray());
        for (DynamicObject outerorgCustomer : outerorgCustomerCollection
        ) {
            outerorgs.add(outerorgCustomer.get("id"));
        }
        filter = new QFilter("id", "in", outerorgs);
        this.setF7Filter(AFTERCHANGECHANNEL, filter);
        // A null event sets only the field filter; the cast below expects the selector to open as
        // a list.
        if (e != null) {
            /*根据实体字段所在列表对具体的过滤条件进行设定*/
            ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);
        }

    }

    // Fills the grid when the form is created with a shop key list; each row comes from one
    // mem_shopmanage record.
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        /*获取业务标识*/
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List shopPkCollection = (List) customParams.get("shop_pk_collection");
        // Without the custom parameter the form keeps its default new data and loads nothing.
        if (shopPkCollection == null) {
            return;
        }
        /*获得数据模型*/
        IDataModel model = this.getModel();
        /*开启对数据模型的操作*/
        model.beginInit();
        /*删除*/
        model.deleteEntryData(ENTRYENTITY);
        /*载入店铺业务信息*/
        DynamicObject[] shopInfos = BusinessDataServiceHelper.load(shopPkCollection.toArray(), EntityMetadataCache.getDataEntityType("mem_shopmanage"));
        // Rows are created in the order of the loaded array, and each new row index is passed on
        // so values land in that row.
        for (int i = 0; i < shopInfos.length; i++) {
            int rowIndex = model.createNewEntryRow(ENTRYENTITY);
            DynamicObject shopInfo = shopInfos[i];
            setEntryFiledValue(shopInfo,rowIndex);
        }
        // Ends the init block opened before the grid was cleared, so the deletion, the row
        // creation and the value writes all happen inside it.
        model.endInit();

    }


    // Uses each grid column key as a property name on the shop record, so a column is filled only
    // if mem_shopmanage has a property with that key. For example, with columns channel,
    // sourceshopid and lastsavechannel, the row gets the shop's channel, the shop's primary key
    // and nothing, in that order.
    protected void setEntryFiledValue(DynamicObject shopInfo,int rowIndex) {
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        List<FieldEdit> fields = entryGrid.getFieldEdits();
        for (int i = 0; i < fields.size(); i++) {
            FieldEdit fieldEdit = fields.get(i);
            String fieldname = fieldEdit.getFieldKey();
            // The last-save column is left empty here and only gets a value when the form is
            // saved.
            if (LASTSAVECHANNEL.equals(fieldname)) {
                continue;
            }
            if(SOURCESHOPID.equals(fieldname)){
                this.getModel().setValue(fieldname, shopInfo.getPkValue(), rowIndex);
            }
            else{
                this.getModel().setValue(fieldname, shopInfo.get(fieldname), rowIndex);
            }
        }
    }

    // In "save" the target channel is written before the last-save copy, so the last-save column
    // captures the new channel. For example, with target C and rows on A and B, both columns end
    // at C.
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        switch (key) {
            case "save":
                setAfterChangeChannel(e);
                setLastSaveChannel(e);
                // The change record form opens only when a target channel exists, because that
                // form reads it as a record object.
                if (this.getModel().getValue(AFTERCHANGECHANNEL) != null) {
                    openChangeRecordForm(e);
                }
                break;
            case "returndata":
                setLastSaveChannel(e);
                break;
            default:
                break;
        }
    }

    // Reacts to edits of the after-change channel field by pushing the new value into every row
    // straight away.
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case AFTERCHANGECHANNEL:
                ChangeData[] changeset = e.getChangeSet();
                // Only the first entry of the change set is used.
                if(changeset.length>0){
                    Object newchannel = changeset[0].getNewValue();
                    saveChannel(newchannel);
                }
                break;
            default:
                break;
        }
    }

    // Writes the given value into the channel column of each row; a cleared field passes null and
    // empties every row's channel.
    private void saveChannel(Object newchannel) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity(ENTRYENTITY);
        for (int i = 0; i < entry.size(); i++) {
            this.getModel().setValue(CHANNEL,newchannel,i);
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("渠道变更成功","ShopBatchChangeEditFormPlugin_1",
                "drp-mem-formplugin"));
    }

    // The copy direction depends on the operation key: save copies channel to last-save, and
    // returndata copies last-save to channel. The notice is shown inside the loop, once per row,
    // and not at all for an empty grid.
    protected void setLastSaveChannel(AfterDoOperationEventArgs e) {

        DynamicObjectCollection entry = this.getModel().getEntryEntity(ENTRYENTITY);
        for (int i = 0; i < entry.size(); i++) {
            if ("save".equals(e.getOperateKey())) {
                this.getModel().setValue(LASTSAVECHANNEL, entry.get(i).get(CHANNEL), i);
                this.getView().showSuccessNotification(ResManager.loadKDString("数据保存成功","ShopBatchChangeEditFormPlugin_2",
                        "drp-mem-formplugin"));
            }
            /*如果回滚数据到上次保存，就会将记录到上一次保存的渠道设置为现渠道*/
            if ("returndata".equals(e.getOperateKey())) {
                this.getModel().setValue(CHANNEL, entry.get(i).get(LASTSAVECHANNEL), i);
                this.getView().showSuccessNotification(ResManager.loadKDString("数据返回成功","ShopBatchChangeEditFormPlugin_3",
                        "drp-mem-formplugin"));
            }
        }
    }


    /**
     * 更改后的渠道
     *
     * @param e
     */
    protected void setAfterChangeChannel(AfterDoOperationEventArgs e) {
        /*获得渠道变更后的属性*/
        Object afterchangechannel = this.getModel().getValue(AFTERCHANGECHANNEL);
        // With no target, the rows keep their channels and only the error notice is shown.
        // afterDoOperation still runs the last-save copy afterwards, so that column records the
        // unchanged channels.
        if (afterchangechannel != null) {
            /*该控件代表我们界面上的分录*/
            EntryGrid control = this.getControl(ENTRYENTITY);

            int entrycount = control.getModel().getEntryRowCount(ENTRYENTITY);

            for (int i = 0; i < entrycount; i++) {
                this.getModel().setValue(CHANNEL, afterchangechannel, i);
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("变更后所属渠道字段不能为空!","ShopBatchChangeEditFormPlugin_4",
                    "drp-mem-formplugin"));
        }
    }

    // Passes the values that ShopChangeRecordEditFormPlugin reads from its custom parameters; the
    // key strings, including "afeter_change_channel", must match on both sides.
    protected void openChangeRecordForm(AfterDoOperationEventArgs e) {
        /*获取业务标识*/
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object shopPkCollection = customParams.get("shop_pk_collection");
        /*获得渠道变更后的属性*/
        Object afterchangechannel = this.getModel().getValue(AFTERCHANGECHANNEL);
        // The current time becomes the failure time of every record created from this save.
        Date failuretime = new Date();
        // The creator field's value is sent as the record's modifier.
        Object creater = this.getModel().getValue(CREATER);
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setFormId("mem_shopchangerecord");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_pk_collection", shopPkCollection);
        params.put("afeter_change_channel", afterchangechannel);
        params.put("failuretime", failuretime);
        /*获得当前修改人情况*/
        params.put("modifier", creater);
        param.setCustomParams(params);
        this.getView().showForm(param);
    }


}
