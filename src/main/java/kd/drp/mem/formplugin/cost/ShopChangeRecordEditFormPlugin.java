/*
 * Works as a non-interactive step: when opened with custom parameters, it builds change records
 * for the shops, saves them and closes itself before showing data. A record is made only for a
 * shop whose current channel differs from the target. Each record first copies the shop's
 * properties by matching name, apart from a reserved set, and then fills the reserved fields:
 * source shop, effective time, channels before and after, failure time, modifier and enabled. The
 * effective time is the latest earlier failure time for that shop, or the shop's creation time if
 * there is none, so a shop's records form back-to-back intervals.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mem.formplugin.basedata.MEMFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
/**
 * @apiNote 在批量处理时，将变更前的信息传递给变更后关联实体
 */
@SuppressWarnings({"unused", "MagicConstant"})
public class ShopChangeRecordEditFormPlugin extends MEMFormPlugin {


    public static final String CHANNEL = "channel";
    public static final String SOURCEID = "sourceid";
    public static final String FAILURETIME="failuretime";
    public static final String EFFECTIVE_TIME="effectivetime";
    public static final String BEFORE_CHANGE_CHANNEL="beforechangechannel";
    public static final String AFTER_CHANGE_CHANNEL="afterchangechannel";
    public static final String MODIFIER="modifier";
    public static final String ENABLED="enabled";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Opened without parameters, the form binds normally and nothing is created or saved.
        if(customParams.isEmpty()){
            return;
        }
        List<DynamicObject> changeRecordInfoList=new ArrayList<>();
        // Assumes a list of mem_shopmanage keys and a target channel record, both supplied by the
        // batch change form.
        List<Object>shopPkCollection=(List<Object>)customParams.get("shop_pk_collection");

        Object afterchangechannel = customParams.get("afeter_change_channel");

        // Each shop is loaded with its own query, one per key.
        for (int i = 0; i < shopPkCollection.size(); i++) {
            DynamicObject oldShopInfo = BusinessDataServiceHelper.loadSingle(shopPkCollection.get(i), "mem_shopmanage");
            // A shop already on the target channel is skipped, while a shop with no channel always
            // gets a record. For example, with target pk 10, a shop on pk 10 is skipped and a shop
            // on pk 7 is recorded.
            if(oldShopInfo.getDynamicObject("channel") != null && ((DynamicObject) afterchangechannel).getPkValue().equals(oldShopInfo.getDynamicObject("channel").getPkValue())){
                continue;
            }
            DynamicObject changeRecord = BusinessDataServiceHelper.newDynamicObject("mem_shopchangerecord");
            /*设置变更后的记录*/
            setChangeRecordFields(changeRecord, oldShopInfo);
            /*添加变更记录时的时间*/
            QFilter qfilter=new QFilter(SOURCEID,"=",shopPkCollection.get(i));
            // Returns at most one row: this shop's latest failure time, sorted descending.
            DynamicObjectCollection oldRecordInfo = QueryServiceHelper.query("mem_shopchangerecord", "failuretime", qfilter.toArray(), "failuretime desc",1);
            changeRecord.set(SOURCEID,oldShopInfo.getPkValue());
            /*如果变更记录中已经存在该条信息，那么就将变更记录信息中上一次的失效时间作为变更信息*/
            if(oldRecordInfo.size()>0){
                // A previous record that failed at T1 makes this record effective from T1 and
                // failing at the passed time, giving the interval from T1 to now.
                changeRecord.set(EFFECTIVE_TIME, oldRecordInfo.get(0).get(FAILURETIME));
            }
            else{
                changeRecord.set(EFFECTIVE_TIME, oldShopInfo.get("createtime"));
            }
            setHaveChangeField(changeRecord,customParams, oldShopInfo);

            changeRecordInfoList.add(changeRecord);
        }
        // All records are saved in one call, which gets an empty array if every shop was skipped,
        // and the form then closes.
        SaveServiceHelper.save(changeRecordInfoList.toArray(new DynamicObject[0]));
        this.getView().close();

    }

    // Copies each property of the record type from the shop property of the same name. The
    // reserved names are skipped because setHaveChangeField and beforeBindData fill them, and "id"
    // is skipped so the new record keeps its own key.
    protected void setChangeRecordFields(DynamicObject bakRecordInfo, DynamicObject oldShopInfo){
        /*获得变更记录信息属性*/
        DataEntityPropertyCollection fieldNames = bakRecordInfo.getDynamicObjectType().getProperties();
        Set<String> set=new HashSet<>();
        set.add(EFFECTIVE_TIME);
        set.add(FAILURETIME);
        set.add(BEFORE_CHANGE_CHANNEL);
        set.add(AFTER_CHANGE_CHANNEL);
        set.add(SOURCEID);
        set.add(MODIFIER);
        set.add("id");
        set.add(ENABLED);
        for (int i = 0; i <fieldNames.size() ; i++) {
            if(!set.contains(fieldNames.get(i).getName())){
                bakRecordInfo.set(fieldNames.get(i).getName(),oldShopInfo.get(fieldNames.get(i).getName()));
            }
        }
    }

    // The before channel is the shop's current channel object, and enabled is always set to 0. The
    // failure time must be a Date or null for the cast to succeed.
    protected void setHaveChangeField( DynamicObject changeRecordFields,Map<String, Object> customParams,DynamicObject oldShopInfo) {
        /*获得渠道变更后的属性*/
        Object afterchangechannel = customParams.get("afeter_change_channel");
        Object failuretime =  customParams.get("failuretime");
        Object modifier = customParams.get("modifier");
        changeRecordFields.set(BEFORE_CHANGE_CHANNEL, oldShopInfo.get(CHANNEL));
        changeRecordFields.set(AFTER_CHANGE_CHANNEL, afterchangechannel);
        changeRecordFields.set(FAILURETIME, (Date)failuretime);
        changeRecordFields.set(MODIFIER, modifier);
        changeRecordFields.set(ENABLED,0);
    }

}
