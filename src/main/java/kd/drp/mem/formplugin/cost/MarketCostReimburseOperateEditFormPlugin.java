/*
 * While the detail grid packages each row, this form plugin locks the viewexecdetail item of the
 * operation column when the row's source entry has no market cost execute entry. Each row checked
 * costs two queries, one for its reimbursement entry and one for the execute entry.
 */
package kd.drp.mem.formplugin.cost;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用报销单-分录操作列控制：无费用执行单时锁定查看执行明细
 *
 *
 */
@SdkDeprecated
public class MarketCostReimburseOperateEditFormPlugin extends AbstractFormPlugin {

    protected static final String ENTRYS = "entrys";// 明细分录

    /**
     * Key of the operation column to inspect; a subclass can override it to check another column.
     */
    protected String getOperateColumnName() {

        return "operationcolum";
    }

    @Override
    public void initialize() {
        super.initialize();

        // The package listener is attached in initialize, so it applies to every row the grid
        // packages afterwards.
        EntryGrid entryGrid = this.getControl(ENTRYS);
        entryGrid.addPackageDataListener((PackageDataEvent pkEvent) -> {
            Object col = pkEvent.getSource();

            // Other columns pass through untouched, and the column key is matched ignoring case.
            if (col instanceof OperationColumn) {
                if (getOperateColumnName().equalsIgnoreCase(((OperationColumn) col).getKey())) {



                    // For an operation column the formatted value is its list of items, which are
                    // locked in place.
                    List<OperationColItem> operationColItems = (List) pkEvent.getFormatValue();

                    for (OperationColItem operationColItem : operationColItems) {

                        if ("viewexecdetail".equalsIgnoreCase(operationColItem.getOperationKey())) {
                            DynamicObject entryInfo = pkEvent.getRowData();
                            // 市场费用报销单分录
                            DynamicObject marketCostReimburse = QueryServiceHelper.queryOne(
                                    "mem_market_reimburseentry", "id,sourceentryid",
                                    MEMFilterUtil.getPKQFilter(entryInfo.getPkValue()));
                            // An entry not saved yet, or with an empty source entry id, is left
                            // unlocked. The item is locked only when a source exists but no execute
                            // entry references it.
                            if (marketCostReimburse != null && !StringUtils.isEmpty(marketCostReimburse.getString("sourceentryid"))) {
                                // 查询费用分摊执行单分录
                                QFilter qfilter = MEMFilterUtil.createQFilter("costapplyentry",marketCostReimburse.getString("sourceentryid"));
                                // Only whether an execute entry exists matters; the first match is
                                // enough to keep the item unlocked.
                                DynamicObject executeInfo = QueryServiceHelper.queryOne("mem_marketcostexecute", "id,costapplyentry", qfilter.toArray());
                                if(executeInfo == null){
                                    operationColItem.setLocked(true);
                                }
                            }

                        }

                  }
            }
           }
      });
    }
}
