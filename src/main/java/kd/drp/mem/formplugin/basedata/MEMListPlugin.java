/*
 * Gives list plugins helpers for lookups, owner-based combo lists and list refreshes. The owner
 * ids come from UserUtil once per plugin instance and are cached in ownerIds. Copies of that list
 * feed both the owner and the customer group combo queries. initOwnerFilterComboItem fills one
 * common filter column with owner items and picks a default, but only when the list is not a
 * lookup. The list control key billlistap is hard-coded for refreshing and for reading the
 * selected keys.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.util.UserUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMListPlugin extends AbstractListPlugin {

    /**
     * Per-instance cache that stays null until the first getOwnerIDs call.
     */
    private List<Object> ownerIds;

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        afterPreOpenForm(e);
    }

    protected IListView getListView() {
        // The cast requires this plugin to be attached to a list view.
        return (IListView)this.getView();
    }

    protected IListModel getListModel() {
        return this.getListView().getListModel();
    }

    public void afterPreOpenForm(PreOpenFormEventArgs e) {

    }


    /**
     * False for any show parameter that isn't a ListShowParameter, so only lists opened as lookups
     * count.
     */
    public boolean isLookup() {
        boolean isLookup = false;
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
            isLookup = listShowParameter.isLookUp();
        }

        return isLookup;
    }

    protected boolean getOperationResult(AfterDoOperationEventArgs e) {
        // A missing result counts as success. Only an explicit failure returns false.
        OperationResult result = e.getOperationResult();
        return result == null || result.isSuccess();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // After a default or undefault operation the list is refreshed without checking the
        // operation result. billlistap must be the list control's key.
        if("default".equals(e.getOperateKey()) ||
                "undefault".equals(e.getOperateKey()) ){
            BillList billList = getControl("billlistap");
            billList.refresh();
        }
    }

    protected List<ComboItem> getOwnerComboItem(){
        List<ComboItem> comboItems = new ArrayList<>();
        //customer
        List<Object> ownerIDs = getOwnerIDs();
        // Matches mdr_customer ids against the user's owner ids. Each item's id and value are the
        // record id as a string, and its caption is the record's name.
        QFilter f = new QFilter("id","in",ownerIDs);
        DynamicObjectCollection owners  =QueryServiceHelper.query("mdr_customer", "id,name",
                f.toArray());
        ComboItem item;
        for (DynamicObject owner : owners) {
            item = new ComboItem();
            item.setId(String.valueOf(owner.get("id")));
            item.setValue(String.valueOf(owner.get("id")));
            item.setCaption(new LocaleString(owner.getString("name")));
            comboItems.add(item);
        }

        return comboItems;
    }

    protected List<ComboItem> getCustomerGroupComboItem(){
        List<ComboItem> comboItems = new ArrayList<>();
        //customer
        List<Object> ownerIDs = getOwnerIDs();
        // Here the owner ids are matched against the group's owner field, so groups belonging to
        // any of the user's owners are loaded.
        QFilter f = new QFilter("owner","in",ownerIDs);
        DynamicObjectCollection customerGroups  =QueryServiceHelper.query("mdr_customer_group", "id,name",
                f.toArray());
        ComboItem item;
        for (DynamicObject customerGroup : customerGroups) {
            item = new ComboItem();
            item.setId(String.valueOf(customerGroup.get("id")));
            item.setValue(String.valueOf(customerGroup.get("id")));
            item.setCaption(new LocaleString(customerGroup.getString("name")));
            // An item is added only when no equal item is already in the list, as judged by
            // ComboItem.equals.
            if(!comboItems.contains(item)){
                comboItems.add(item);
            }
        }

        return comboItems;
    }

    protected List<ComboItem> getItemClassComboItem(){
        List<ComboItem> comboItems = new ArrayList<>();
        // The condition is always true, so every mdr_item_class row is loaded.
        QFilter f = new QFilter("1","=","1");
        DynamicObjectCollection itemClasses  =QueryServiceHelper.query("mdr_item_class", "id,name",
                f.toArray());
        ComboItem item;
        for (DynamicObject itemClass : itemClasses) {
            item = new ComboItem();
            item.setId(String.valueOf(itemClass.get("id")));
            item.setValue(String.valueOf(itemClass.get("id")));
            item.setCaption(new LocaleString(itemClass.getString("name")));
            if(!comboItems.contains(item)){
                comboItems.add(item);
            }
        }

        return comboItems;
    }

    //周期不会太长，只取一次
    protected List<Object> getOwnerIDs(){
        // Fetches the ids once per plugin instance, then returns a new list on each call, so
        // callers can change the result without altering the cache.
        List<Object> idList;
        if(ownerIds==null){
            ownerIds = UserUtil.getOwnerIDs();
        }
        //要使用一个缓存的id List
        idList = new ArrayList<>();
        idList.addAll(this.ownerIds);
        return idList;
    }

    /**
     * initCombo Items
     */
    protected void initOwnerFilterComboItem(FilterContainerInitArgs e, String ownerFilterkey){
        // Lookup lists leave their filter columns untouched.
        if(isLookup()){
            return;
        }
        List<FilterColumn> columns = e.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn column : columns) {
            if(ownerFilterkey.equals(column.getFieldName())){
                // The matching column must be a CommonFilterColumn. Any other FilterColumn type
                // throws ClassCastException.
                CommonFilterColumn col = (CommonFilterColumn) column;
                List<ComboItem> comboItems = this.getOwnerComboItem();
                // The default owner is set only when at least one owner item exists. With none,
                // the column gets an empty item list and no default.
                if(comboItems.size()>0){
                    col.setDefaultValue(UserUtil.getDefaultOwnerID().toString());
                }
                col.setComboItems(comboItems);
            }
        }
    }

    protected Map<String, QFilter> filter2Map(List<QFilter> fs){
        // Keys filters by property name, so a later filter on the same property replaces an
        // earlier one. For example, two filters on owner leave only the second in the map.
        Map<String, QFilter> fsMap = new HashMap<>(fs.size());
        for (QFilter f : fs) {
            fsMap.put(f.getProperty(),f);
        }
        return fsMap;
    }
    protected Object[] getSelectIds(){
        // Returns the primary keys of the rows selected in the billlistap list.
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        return selectedRows.getPrimaryKeyValues();
    }

    protected void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType){
        // A fresh parameter is built on each call. When params or closeCallBack is null, that
        // setting is not applied.
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.setFormId(formId);
        if (params != null) {
            param.setCustomParams(params);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        this.getView().showForm(param);
    }
}
