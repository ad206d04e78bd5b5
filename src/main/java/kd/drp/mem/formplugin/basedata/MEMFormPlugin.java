/*
 * Gives PC form plugins helpers over the form's model, view and page. Field access goes through
 * the model's data entity or entry rows, writes go through setValue, and enable or visible changes
 * go through the view. preOpenForm calls the afterPreOpenForm hook after the base handler, so
 * subclasses override the hook instead of preOpenForm. Status checks read the form's show
 * parameter. reLoadPage relies on the model being a BillModel. A UnitFormHandler is built lazily
 * from the page cache and then reused by this plugin instance.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.util.DynamicObjectUtils;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.formplugin.formhandler.UnitFormHandler;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMFormPlugin extends AbstractFormPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The base handler runs before the subclass hook, so an override of afterPreOpenForm needs
        // no super call and cannot run ahead of the base setup.
        super.preOpenForm(e);
        afterPreOpenForm(e);
    }

    //滞后 很多参数已经有了默认值
    public void afterPreOpenForm(PreOpenFormEventArgs e) {

    }

    /**
     * Names with no matching control are skipped. The same listener is attached to every base data
     * control that is found.
     */
    public void addF7Listener(BeforeF7SelectListener listener, String... f7Name) {
        BasedataEdit f7;
        int len = f7Name.length;

        for(int i = 0; i < len; ++i) {
            f7 = this.getControl(f7Name[i]);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(listener);
            }
        }

    }

    /**
     * Applies the same skip-when-missing rule as addF7Listener, here to tab containers.
     */
    public void addTabSelectListener(TabSelectListener listener, String... tabName) {
        Tab tab;
        int len = tabName.length;

        for(int i = 0; i < len; ++i) {
            tab = this.getControl(tabName[i]);
            if (tab != null) {
                tab.addTabSelectListener(listener);
            }
        }

    }

    /**
     * Applies the same skip-when-missing rule, adding the fuzzy search listener to each base data
     * control found.
     */
    public void addFuzzySearchListener(BasedataFuzzySearchListener listener, String... f7Name) {
        BasedataEdit basedata;
        int len = f7Name.length;

        for(int i = 0; i < len; ++i) {
            basedata = this.getControl(f7Name[i]);

            if(basedata != null) {
                basedata.addBasedataFuzzySearchListener(listener);
            }
        }
    }

    public void setF7Filter(String f7Name, QFilter filter) {
        // There is no null check here. f7Name must name a base data control on this view, or the
        // setQFilter call fails.
        BasedataEdit f7 = this.getView().getControl(f7Name);
        f7.setQFilter(filter);
    }

    public void setF7Value(String f7Name, Object pk) {
        this.getModel().setValue(f7Name, pk);
    }

    public void setF7Value(String f7Name, Object pk, int index) {
        this.getModel().setValue(f7Name, pk, index);
    }

    public void setRegionF7Value(Object pk) {
        this.getModel().setValue("region", pk);
    }

    public void setOwnerF7Value(Object pk) {
        this.getModel().setValue("owner", pk);
    }

    public void setCustomerF7Value(Object pk) {
        this.getModel().setValue("customer", pk);
    }

    public void setSalerF7Value(Object pk) {
        this.getModel().setValue("saler", pk);
    }

    public Object getF7PKValue(String f7Name) {
        DynamicObject val = this.getF7Value(f7Name);
        return val == null ? null : val.get("id");
    }

    public Object getRegionF7PKValue() {
        return this.getF7PKValue("region");
    }

    public Object getOwnerF7PKValue() {
        return this.getF7PKValue("owner");
    }

    public Object getCustomerF7PKValue() {
        return this.getF7PKValue("customer");
    }

    public Object getWareHouseF7PKValue() {
        return this.getF7PKValue("warehouse");
    }

    public Object getSalerF7PKValue() {
        return this.getF7PKValue("saler");
    }

    public DynamicObject getF7Value(String f7Name) {
        return this.getModel().getDataEntity().getDynamicObject(f7Name);
    }

    public String getTextFieldValue(String fieldname) {
        return this.getModel().getDataEntity().getString(fieldname);
    }

    public Date getDateFieldValue(String fieldname) {
        return this.getModel().getDataEntity().getDate(fieldname);
    }

    public void setDateFieldValue(String fieldname, Date value) {
        this.getModel().setValue(fieldname, value);
    }

    public void setTextFieldValue(String fieldname, String value) {
        this.getModel().setValue(fieldname, value);
    }

    public DynamicObject getRegionF7Value() {
        return this.getF7Value("region");
    }

    public DynamicObject getOwnerF7Value() {
        return this.getF7Value("owner");
    }

    public DynamicObject getCustomerF7Value() {
        return this.getF7Value("customer");
    }

    public DynamicObject getSalerF7Value() {
        return this.getF7Value("saler");
    }

    public DynamicObject getEntryF7Value(String entryTB, String f7Name, int index) {
        return this.getRowInfo(entryTB, index).getDynamicObject(f7Name);
    }

    public DynamicObject getRowInfo(String entryTB, int index) {
        return this.getModel().getEntryRowEntity(entryTB, index);
    }
    /**
     * Combines the entry's focused row index with getRowInfo. The index the model reports is
     * passed through unchanged.
     */
    public DynamicObject getCurrentRowInfo(String entryTB) {
        return this.getRowInfo(entryTB,getCurrentRowIndex(entryTB));
    }

    public Object getEntryF7PKValue(String entryTB, String f7Name, int index) {
        DynamicObject val = this.getEntryF7Value(entryTB, f7Name, index);
        return val == null ? null : val.get("id");
    }

    public int getRowIndex(PropertyChangedArgs e) {
        // Uses only the first change in the set, so other rows changed in the same event are
        // ignored. An empty change set throws ArrayIndexOutOfBoundsException.
        return e.getChangeSet()[0].getRowIndex();
    }

    public int getCurrentRowIndex(String tbName) {
        return this.getModel().getEntryCurrentRowIndex(tbName);
    }

    public void setUnEnable(String... fieldName) {
        this.getView().setEnable(Boolean.FALSE, fieldName);
    }

    public void setEnable(String... fieldName) {
        this.getView().setEnable(Boolean.TRUE, fieldName);
    }

    public void setUnEnable(int rowIndex, String... fieldName) {
        this.getView().setEnable(Boolean.FALSE, rowIndex, fieldName);
    }

    public void setEnable(int rowIndex, String... fieldName) {
        this.getView().setEnable(Boolean.TRUE, rowIndex, fieldName);
    }

    public void setDisVisible(String... fieldName) {
        this.getView().setVisible(Boolean.FALSE, fieldName);
    }

    public void setVisible(String... fieldName) {
        this.getView().setVisible(Boolean.TRUE, fieldName);
    }

    public void setRowValue(String colName, Object value, int rowIndex) {
        this.getModel().setValue(colName, value, rowIndex);
    }

    public boolean isNewCreate() {
        return DynamicObjectUtils.isNewCreate(this.getModel().getDataEntity());
    }

    public Object getId() {
        // Returns id as stored, without conversion, so callers cast it to the key type they
        // expect.
        return this.getModel().getDataEntity().get("id");
    }


    public boolean isView() {
        // These three checks compare the status the form was opened with, so they describe how the
        // form was launched. isNewCreate instead inspects the data entity.
        return OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus());
    }

    public boolean isEdit() {
        return OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus());
    }

    public boolean isAddNew() {
        return OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus());
    }

    public QFilter getCommonOwnerFitler(){
        // The filter matches the target's own id field, so it suits queries over the owner records
        // themselves, not records that only reference an owner.
        List<Object> myOwnerIds = UserUtil.getOwnerIDs();
        return new QFilter("id","in",myOwnerIds);
    }

    public boolean hasPKValue(DynamicObject obj){
        // True only when the object exists and its id is non-null. A zero id still counts as
        // present.
        return obj!=null && obj.get("id")!=null;
    }

    public void clearTB(String... tbNames){
        // Deletes all rows of each named entry in turn. An empty argument list does nothing.
        for(String name:tbNames){
            getModel().deleteEntryData(name);
        }
    }

    public Object getValue(String key){
        return this.getModel().getValue(key);
    }

    /**
     * The int overloads address the field on entry row i rather than the header.
     */
    public Object getValue(String key,int i){
        return this.getModel().getValue(key,i);
    }
    public void setValue(String key,Object value){
        this.getModel().setValue(key,value);
    }

    public void setValue(String key,Object value,int i){
        this.getModel().setValue(key,value,i);
    }

    /**
     * 新增完数据或者单据传递完数据后使用此方法刷新界面
     */
    public void reLoadPage(Object pk) {
        // The cast requires the form's model to be a BillModel. Any other model type throws
        // ClassCastException.
        BillModel model = (BillModel) this.getModel();
        // The key is set before load so the model holds pk as its current record. updateView then
        // pushes the reloaded data to the screen.
        model.setPKValue(pk);
        model.load(pk); // 根据参数pk,加载单据数据包；设置单据数据包到单据模型model中，然后返回
        getView().updateView();
    }

    public void reLoadPage(){
        // Re-reads the record the model already points at, reusing the overload above.
        reLoadPage(((BillModel) this.getModel()).getPKValue());
    }

    public void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType){
        // A fresh parameter is built on each call. When params or closeCallBack is null, that
        // setting is simply not applied.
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

    /**
     * 根据入参设置F7Form为普通f7
     * 常用于代替f7组件的界面loukup参数
     */
    public void setNoTreeF7(BeforeF7SelectEvent e) {
        // Swaps the form the F7 is about to open for bos_listf7, replacing whatever form id the
        // event carried.
        e.getFormShowParameter().setFormId("bos_listf7");
    }

    /**
     * Created on first use by getUnitFormHandler and then kept for the life of this plugin
     * instance.
     */
    private UnitFormHandler unitFormHandler = null;

    public UnitFormHandler getUnitFormHandler() {
        // Built from this page's cache on the first call. Later calls return the same handler.
        if (unitFormHandler == null) {
            unitFormHandler = new UnitFormHandler(getPageCache());
        }
        return unitFormHandler;
    }
}
