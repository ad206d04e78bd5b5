/*
 * Detail-page plugin for a market cost application that locks the viewexecdetail item in the entry
 * grid's operation column. A package-data listener registered in initialize runs for each cell the
 * grid packages. When the bill status is none of audit passed, part refunded or closed, the item
 * is locked on every row without a query. Otherwise it is locked only on rows whose entry has no
 * mem_marketcostexecute record, looked up by costapplyentry.
 */
package kd.drp.mem.formplugin.cost;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.BizBillStatusEnum;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用申请 详情页插件。
 */
@SdkDeprecated
public class MarketCostApplyOperateEditFormPlugin extends AbstractFormPlugin {
    protected static final String ENTRYENTITY = "entryentity";

    /**
     * The first branch of the listener compares against the literal key, so overriding this
     * changes only the branch used for passed, part-refunded or closed bills.
     */
    protected String getOperateColumnName()
    {
        return "operationcolum";
    }
    @Override
    public void initialize() {
        super.initialize();

        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.addPackageDataListener(pkEvent -> {
                    IDataModel data = this.getView().getModel();
                    // The status is read from the model on every packaged cell, so a status change
                    // is reflected the next time the grid is packaged.
                    if(!BizBillStatusEnum.AUDIDPASS.getValue().equals(data.getValue("billstatus")) && !BizBillStatusEnum.PARTREFUND.getValue().equals(data.getValue("billstatus")) && !BizBillStatusEnum.CLOSED.getValue().equals(data.getValue("billstatus"))){
                        if (pkEvent.getSource() instanceof OperationColumn ) {
                            if( "operationcolum".equalsIgnoreCase(((OperationColumn)pkEvent.getSource()).getKey())){
                                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                                for(OperationColItem operationColItem : operationColItems){
                                    if("viewexecdetail".equalsIgnoreCase(operationColItem.getOperationKey()) ){
                                        // 操作栏里锁定执行明细这个操作项
                                        operationColItem.setLocked(true);
                                    }
                                }
                            }
                        }
                        // Returning here skips the per-row query below for bills not in one of the
                        // three statuses.
                        return;
                    }
                    Object col = pkEvent.getSource();
                    if(col instanceof OperationColumn ) {
                        if(getOperateColumnName().equalsIgnoreCase(((OperationColumn)col).getKey())) {
                            List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                            for(OperationColItem operationColItem : operationColItems){
                                if("viewexecdetail".equalsIgnoreCase(operationColItem.getOperationKey())) {
                                    DynamicObject entryInfo = pkEvent.getRowData();

                                    // 查询有没有执行明细单
                                    QFilter qfilter = MEMFilterUtil.createQFilter("costapplyentry",entryInfo.getPkValue());
                                    // One query runs for each packaged row with this item, and a
                                    // null result means the entry has no execution record.
                                    DynamicObject executeInfo = QueryServiceHelper.queryOne("mem_marketcostexecute", "id,costapplyentry", qfilter.toArray());

                                    if(executeInfo == null){
                                        // 操作栏里锁定执行明细这个操作项
                                        operationColItem.setLocked(true);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

}
