/*
 * List plugin for market cost applications that locks every operation column item on a row unless
 * three conditions all hold. The execstatus must be executed or executing. The billstatus must be
 * part refunded, audit passed or closed. At least one application entry of the bill must have a
 * mem_marketcostexecute record. The entry and execution lookups run once per packaged row, and
 * only after the status checks pass.
 */
package kd.drp.mem.formplugin.cost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.BizBillStatusEnum;
import kd.drp.mem.common.ExecStatusEnum;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用申请 列表插件。
 */
@SdkDeprecated
public class MarketCostApplyOperateListFormPlugin extends MEMListPlugin {

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        String id = e.getRowData().getPkValue().toString();
        if (id == null) {
            return;
        }
        Object val = e.getFormatValue();
        Object source = e.getSource();
        if (source instanceof ListOperationColumnDesc) {

            List<OperationColItem> items = (List<OperationColItem>) val;

            Set<String> set = new HashSet<>();
            // Both status fields are converted with toString, so each row must carry non-null
            // execstatus and billstatus values.
            String exe = e.getRowData().get("execstatus").toString();
            String bills = e.getRowData().get("billstatus").toString();
            // For example, executed with closed goes on to the queries, while executing with any
            // bill status outside the three locks every item at once.
            if ((!ExecStatusEnum.ECECUTEED.getValue().equals(exe) && !ExecStatusEnum.ECECUTEING.getValue().equals(exe))
                    || (!BizBillStatusEnum.PARTREFUND.getValue().equals(bills) && !BizBillStatusEnum.AUDIDPASS.getValue().equals(bills)
                    && !BizBillStatusEnum.CLOSED.getValue().equals(bills))) {
                items.forEach(item -> item.setLocked(true));
            } else {
                // Fetches the ids of all entries whose bill field equals this row's key.
                QFilter[] qFilter = MEMFilterUtil.getQFilter("bill", "=", id);
                DynamicObjectCollection entryIdCollection = QueryServiceHelper.query("mem_market_costapplyentry", "id,bill", qFilter);

                if (entryIdCollection.isEmpty()) {
                    items.forEach(item -> item.setLocked(true));
                } else {
                    for (DynamicObject entryId : entryIdCollection) {
                        set.add(entryId.get("id").toString());
                    }
                  // Entry ids are gathered in a set so that one "in" filter checks every entry of
                  // the bill for an execution record.
                  QFilter[] qfilter = MEMFilterUtil.getQFilter("costapplyentry", "in", set);

                    DynamicObjectCollection executeCollection = QueryServiceHelper.query("mem_marketcostexecute", "costapplyentry", qfilter);
                    // Only whether any record exists matters; the items stay unlocked when at
                    // least one entry has been executed.
                    if (executeCollection.isEmpty()) {
                        items.forEach(item -> item.setLocked(true));
                    }
                }
            }
        }
    }
}
