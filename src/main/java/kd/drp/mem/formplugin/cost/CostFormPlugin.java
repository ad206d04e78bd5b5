/*
 * Bill plugin for cost documents, driven by the expensetype field. Its F7 lookup is narrowed to
 * expense types referenced by enabled mem_billconfig rows. Whenever the field is bound or changed,
 * its name is adjusted through CostBillServiceHelper and displayEntry runs. displayEntry asks
 * CostAppFormUtil which entries to show and caches that map in the page cache as JSON under
 * "entryDisplayMap". On new data, defaults come from CostBillServiceHelper.createNewData for
 * either a cached consignor id or the logged-in user, with billdate set to the current time.
 */
package kd.drp.mem.formplugin.cost;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.CostBillServiceHelper;
import kd.drp.mem.common.EnableStatusEnum;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

/**
 * 费用界面处理类FormPlugin.
 *
 */
@SdkDeprecated
public class CostFormPlugin extends MEMBillFormPlugin implements BeforeF7SelectListener {
    public static final Log logger =
            LogFactory.getLog(CostFormPlugin.class);

    protected final String SHOP = "shop";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {"tbmain","expensetype"});
        // The expense type F7 is filtered in beforeF7Select.
        addF7Listener(this, "expensetype");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getView().getModel();

        // getProperty returns null when the form has no expensetype field. In that case the rename
        // is skipped, but displayEntry still runs.
        if(model.getProperty("expensetype") != null) {
            DynamicObject expenseType = (DynamicObject) model.getValue("expensetype");
            //在分录上显示登录人自定义的费用项目名称
            CostBillServiceHelper.changeExpenseTypeFullNameToName(expenseType);
        }
        //显示分录表格
        displayEntry();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only expensetype is handled. It repeats the beforeBindData steps so the shown entries
        // follow the newly chosen type.
        switch (key) {
            case "expensetype": {
                IDataModel model = this.getView().getModel();
                if(model.getProperty("expensetype") != null) {
                    DynamicObject expenseType = (DynamicObject) model.getValue("expensetype");
                    //在分录上显示登录人自定义的费用项目名称
                    CostBillServiceHelper.changeExpenseTypeFullNameToName(expenseType);
                }
                //显示分录表格
                displayEntry();

                break;
            }
            default:
                break;
        }
    }

    /**
     * F7选择前，过滤可选的费用类型
     */
    public void beforeF7Select(BeforeF7SelectEvent e){
        String key = e.getProperty().getName();
        switch (key) {
            case "expensetype": {
                // 过滤已启用的费用业务配置单据
                QFilter[] filters = MEMFilterUtil.getQFilter("enabled",EnableStatusEnum.ENABLED.getValue());
                DynamicObjectCollection bcc = QueryServiceHelper.query("mem_billconfig","expensetype.id,expensetype,expensetype.number,expensetype.name",filters);
                //筛选出已启用的费用
                Set<Object> set = new HashSet<Object>(bcc.size());
                for(int i =0; i< bcc.size(); i++){
                    set.add(bcc.get(i).get("expensetype"));
                }

                // The same id filter is stored through setF7Filter and also set on this event's
                // list show parameter, so the lookup opened now is filtered too.
                QFilter filter = new QFilter("id","in",set);
                this.setF7Filter("expensetype",filter);
                ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(filter);

                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示分录表格
     */
    protected void displayEntry(){
        // 根据费用类型显示分录
        DynamicObject expensetype = this.getDynamicObject("expensetype");
        // With no expense type chosen, the cache is not touched, so an earlier "entryDisplayMap"
        // stays in place.
        if (null != expensetype) {
            Map map = CostAppFormUtil
                    .displayEntry(this.getView(), expensetype.getPkValue(),
                            this.getEntryKey());

            // The map is serialized with json-lib because the page cache stores strings. The same
            // JSON text is logged at info level.
            JSONObject entryDisplayMapMapJSON = JSONObject.fromObject(map);
            logger.info("entryDisplayMapMapJSON:"+entryDisplayMapMapJSON);
            this.getPageCache().put("entryDisplayMap",entryDisplayMapMapJSON.toString());
        }
    }

    /**
     * 新增状态下，捕获数据、初始化
     */
    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);

        Long currentUserID;

        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // A cached consignorId takes priority and is removed after use, so only the next new-data
        // creation sees it. Later ones fall back to the logged-in user. The cached value must
        // parse as a Long.
        if ((pageCache.get("consignorId") != null)) {
            currentUserID = Long.valueOf(pageCache.get("consignorId"));
            pageCache.remove("consignorId");
        } else {
            currentUserID = Long.valueOf(RequestContext.get().getUserId());
        }

        // The returned map holds the default values that initObjByMap copies into the model.
        Map<String, Object> billMap = CostBillServiceHelper.createNewData(currentUserID);
        initObjByMap(billMap);
    }

    /**
     * 单据初始化.
     * @param billMap Map
     */
    public void initObjByMap(Map<String, Object> billMap)
    {
        IDataModel model = this.getView().getModel();
        // billdate is set to the current time before the helper applies the map values to the same
        // model.
        model.setValue("billdate", new Date());
        CostBillServiceHelper.initObjByMap(model, billMap);
    }

}
