/*
 * Shows the cost-execution records of one cost-apply entry, or of every entry of a cost-apply
 * bill, as a stack of embedded detail pages, above a header filled from that entry. beforeBindData
 * fills the header first from the COST_APPLY_ENTRYID custom parameter, then builds the list. The
 * list step reads the same parameter and falls back to COST_APPLY_BILLID only when the entry id is
 * absent. Each execution record gets its own flex panel in the flexexeclist container, keyed by
 * the record id. mem_costexecute_view is opened inside that panel and receives the same id as
 * "applyid".
 */
package kd.drp.mem.formplugin.cost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 费用执行列表显示
 *
 */
@SdkDeprecated
public class CostExecuteListFormPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Both steps read the form show parameter independently. When COST_APPLY_ENTRYID is
        // missing, the header is left as bound and only the bill-id path can fill the list.
        setBaseInfo();
        initListExecPage(); //页面初始化

    }

    //基础信息
    private void setBaseInfo(){
        Object pk = this.getView().getFormShowParameter().getCustomParam("COST_APPLY_ENTRYID");
        if(pk != null){
            // The parameter must hold a numeric id, since Long.parseLong throws
            // NumberFormatException otherwise. The select list comes from getOql.
            DynamicObject entryInfo = QueryServiceHelper.queryOne("mem_market_costapplyentry",getOql().toString(),MEMFilterUtil.getQFilter("id",Long.parseLong(pk.toString())));
            setBaseInfo(entryInfo);
        }
    }
    //根据申请单查询对应数据
    private Object getOql(){
        // Dotted paths pull shop and store-type fields in the same query, so the entry row already
        // carries shop.address, shop.area and shop.storetype.name for setBaseInfo.
        StringBuffer oql = new StringBuffer();
        oql.append("id," +
                "shop,"+
                "shop.address,"+
                "shop.area,"+
                "shop.storetype,"+
                "shop.storetype.name,");
        oql.append("displayarea,"+
                "entrybegindate,"+
                "entryenddate,"+
                "promotion,"+
                "remark");

        // The StringBuffer is returned as an Object, so the caller must call toString to get the
        // select string.
        return oql;
    }
    //设置基础信息
    private void setBaseInfo(DynamicObject entryInfo){
        // Store type, address and area are set only when the entry has a shop. Otherwise those
        // fields keep their current values.
        if(entryInfo.get("shop") != null) {
            if(entryInfo.get("shop.storetype") != null){
                this.getModel().setValue("storetype",entryInfo.getString("shop.storetype.name"));
            }
            this.getModel().setValue("address",entryInfo.getString("shop.address"));
            if(entryInfo.getString("shop.area")!= null){
                String str = entryInfo.getString("shop.area");
                // 去掉小数末尾多余的0和小数点
                if(str.indexOf('.')>0){
                    // The reluctant pattern still has to reach the end of the string, so it
                    // removes the whole run of trailing zeros. For example, "120.500" becomes
                    // "120.5", and "120.000" becomes "120." and then "120" on the next line.
                    // Values without a dot, such as "120", are skipped by the guard, so their
                    // zeros stay.
                    str=str.replaceAll("0+?$","");
                    str=str.replaceAll("[.]$","");
                }
                this.getModel().setValue("shoparea",str);
            }
        }
        this.getModel().setValue("displayarea", entryInfo.getString("displayarea"));
        Date begin = entryInfo.getDate("entrybegindate");
        Date end = entryInfo.getDate("entryenddate");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates must be non-null here. The two yyyy-MM-dd strings are joined with "~".
        this.getModel().setValue("begintoend",sdf.format(begin)+"~"+sdf.format(end));
        this.getModel().setValue("reason","");//reason--占位空字段
        this.getModel().setValue("promotion",entryInfo.getBoolean("promotion"));
        this.getModel().setValue("remark",entryInfo.getString("remark"));
    }
    // 初始化列表相关内容
    protected void initListExecPage() {

        Object markCostApplyBillEntryId = this.getView().getFormShowParameter().getCustomParam("COST_APPLY_ENTRYID");

        // qFilter stays null when neither custom parameter is given, and then no panels are
        // inserted.
        QFilter[] qFilter = null;
        //尝试使用费用申请分录id请求过滤参数
        if (markCostApplyBillEntryId != null) {
            qFilter = MEMFilterUtil.getQFilter("costapplyentry",
                    Long.parseLong(markCostApplyBillEntryId.toString()));
        }

        //如果获得不到，尝试使用费用申请id请求过滤参数
        if (qFilter == null) {
            // The bill is loaded with its entry ids so that executions of all its entries can be
            // matched at once.
            Object markCostApplyBillId = this.getView().getFormShowParameter().getCustomParam("COST_APPLY_BILLID");
            if (markCostApplyBillId != null) {
                //加载费用申请单
                DynamicObject markCostApplyBill = BusinessDataServiceHelper.loadSingle("mem_market_cost_apply", "id,billno,entryentity.id,entryentity.shop", MEMFilterUtil.getQFilter("id", markCostApplyBillId));
                //获取费用申请分录群
                DynamicObjectCollection entryCollection = markCostApplyBill.getDynamicObjectCollection("entryentity");
                // Each entry's primary key is collected into a set, which drops repeats. The set
                // then drives an "in" filter on costapplyentry.
                int size = entryCollection.size();
                Set<Long> set = new HashSet<Long>(size);
                //分录id集合添加分录id
                for (int i = 0; i < size; i++) {
                    DynamicObject entry = entryCollection.get(i);
                    set.add(Long.parseLong(entry.getPkValue().toString()));
                }
                //使用费用申请分录id集合请求分过滤参数
                qFilter = MEMFilterUtil.getQFilter("costapplyentry", "in", set);
            }
        }

        if(qFilter != null) {
            Container flexexeclist = this.getView().getControl("flexexeclist");
            // Only ids are fetched, ordered by createtime, so panel i holds the i-th oldest
            // record.
            DynamicObjectCollection costExecCollection = QueryServiceHelper.query("mem_marketcostexecute", "id", qFilter, "createtime");
            // With no matching executions the method returns before any panel is inserted, so the
            // container stays empty.
            if (costExecCollection == null || costExecCollection.size() < 1) {
                return;
            }
            for (int i = 0; i < costExecCollection.size(); i++) {
                DynamicObject info = costExecCollection.get(i);
                // The panel key is the record id, and showForm uses the same string as its target
                // key. That is how each detail page lands in its own panel.
                FlexPanelAp flexAp = new FlexPanelAp();
                // 每个容器设置一个key,key值是页面显示的唯一标识
                flexAp.setKey(info.get("id").toString());
                List<Control> list = new ArrayList<Control>();
                list.add(flexAp.createControl());
                // Inserting at index i keeps the panels in the query's createtime order.
                flexexeclist.insertControls(i, list);
                String pageid = showForm(ShowType.InContainer, info.get("id").toString(), i);

                // The page id returned by showForm identifies the child view just opened in panel
                // i. That view is then passed to sendFormAction of this view.
                IFormView view = this.getView().getView(pageid);
                this.getView().sendFormAction(view);

            }
        }
    }

    //在容器中显示费用执行详情页面
    private String showForm(ShowType showType, String targetKey, int index) {
        // InContainer with a target key embeds the form in the control whose key matches
        // targetKey, here the panel created for the record.
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(showType);

        param.getOpenStyle().setTargetKey(targetKey);

        param.setFormId("mem_costexecute_view");
        Map<String, Object> params = new HashMap<String, Object>();
        // The record id goes out as "applyid", the parameter the detail plugin parses as a Long.
        // form_index carries the panel position.
        params.put("applyid",targetKey);
        params.put("form_index", index);
        param.setCustomParams(params);
        this.getView().showForm(param);

        // The page id is read from the parameter after showForm has been called on it.
        return param.getPageId();
    }

}
