/*
 * List plugin for market cost applications that decides, per page, which rows show the
 * execution-detail action, and opens related forms from row operations and toolbar items. Before
 * rows are packaged, beforePackageData collects every primary key on the page and stores the ids
 * returned by ItemStoreUtil.getContianExcuIds in a thread-local; packageData then reads that list
 * for each operation column cell, so it depends on beforePackageData having run first on the same
 * thread. The viewexecdetail operation opens the execution detail of the focused row. The toolbar
 * either opens the reimbursement linked to the focused application or a modal page that assigns
 * the execution scope.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.drp.mdr.common.util.ItemStoreUtil;
import kd.drp.mem.formplugin.basedata.MEMListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用申请 列表插件。
 */
@SdkDeprecated
public class MarketCostApplyListFormPlugin extends MEMListPlugin {
    public static final Log logger = LogFactory.getLog(MarketCostApplyListFormPlugin.class);
    /**
     * Holds the id list for the page currently being packaged on this thread. It is set only when
     * the page has at least one row, so an empty page leaves whatever value the thread held
     * before.
     */
    public static final ThreadLocal<ArrayList<Long>> contianExcuteIds = new ThreadLocal<>();
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        DynamicObjectCollection datas=e.getPageData();
        ArrayList<Long> idList = new ArrayList<>();
        // Collecting every key first lets one batch lookup serve the whole page instead of one
        // lookup per row.
        for(DynamicObject data:datas){
            long id=data.getLong("id");
            idList.add(id);
        }
        if(idList.size()>0){
            ArrayList<Long> exIds = ItemStoreUtil.getContianExcuIds(idList);
            contianExcuteIds.set(exIds);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        CostAppFormUtil.setSetFilter(this, e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key=e.getOperateKey();
        switch(key)
        {
            case "viewexecdetail":
                // The operation source is cast to Donothing to reach the list focus row, so the
                // focused row's key, not the checkbox selection, decides which application's
                // execution detail opens in a new main tab.
                Donothing operate=(Donothing) e.getSource();
                ListSelectedRow listFocusRow = operate.getListFocusRow();
                Object pk =listFocusRow.getPrimaryKeyValue();
                CostAppFormUtil.openCostExecuteDetailForm(this.getView(),pk,null,ShowType.MainNewTabPage);

                break;
            default:break;
        }

    }

    @Override
    public void packageData(PackageDataEvent e){
        super.packageData(e);
        Object formatValue = e.getFormatValue();
        Object source = e.getSource();
        DynamicObject rowData = e.getRowData();
        if(source instanceof ListOperationColumnDesc){
            //对操作列进行操作
            List<OperationColItem> items=(List<OperationColItem>)formatValue;
            for(OperationColItem item:items)
            {
                // Only viewexecdetail items are hidden, and only when the row key is not in the
                // list gathered in beforePackageData. contains relies on equals, so a row key
                // matches only when it is the same boxed type as the stored Long ids.
                if(item.getOperationKey().equals("viewexecdetail")&&!contianExcuteIds.get().contains(rowData.getPkValue())){
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operationKey = evt.getOperationKey();
        Object pk;
        switch (operationKey) {
            case "dpatrackdown":
                if (this.getSelectedRows().size() > 0) {
                    // The focus row is used here even though the guard above checks the selection,
                    // and its key is parsed to a long to bind the SQL parameter.
                    pk= this.getFocusRowPkId();
                    String algoKey = this.getClass().getName() + "dpa_market_cost_apply";
                    String sql = "select ftbillid from t_mem_market_cost_reimbur_tc where fsbillid =?";
                    Object[] params = new Object[]{Long.parseLong(pk.toString())};
                    // pk is cleared so that it becomes non-null only when the query returns a row,
                    // which the null check below depends on.
                    pk = null;
                    try (DataSet ds = DB.queryDataSet(algoKey, DBRoute.of("drp"), sql, params)) {
                        // When several rows come back, the last one wins. When none come back, a
                        // tip is shown and no reimbursement is opened.
                        while (ds.hasNext()) {
                            Row row = ds.next();
                            pk = row.get(0);
                        }
                    }
                    if (pk == null) {
                        this.getView().showTipNotification("该申请单没有关联的报销单。");
                        break;
                    }
                    // The linked reimbursement opens read-only in a new main tab.
                    BillShowParameter param = new BillShowParameter();
                    param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    param.setFormId("mem_market_cost_reimburse");
                    param.setPkId(Long.parseLong(pk.toString()));
                    param.setStatus(OperationStatus.VIEW);
                    param.setCloseCallBack(new CloseCallBack());
                    this.getView().showForm(param);
                    break;
                }
                // 未选中行时继续执行下一分支
            case "execscope":

                // 显示执行范围界面
                showExecScopePage();
                break;
            default:
                break;

        }
    }
    /**
     * 分配执行范围
     */
    private void showExecScopePage() {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("mem_market_cost_apply_sp");
        // Only the first selected id is passed on, so when several rows are selected the others
        // are ignored.
        Object[] ids = this.getSelectIds();
        if (ids == null || ids.length == 0) {
            this.getView().showTipNotification("请选择要分配执行范围的数据。 ");
            return;
        }
        billShowParameter.setPkId(ids[0]);
        billShowParameter.setCaption("您正在分配执行范围");
        // Opens as a modal dialog sized 900 by 600.
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("600");
        styleCss.setWidth("900");
        billShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        this.getView().showForm(billShowParameter);
    }
}
