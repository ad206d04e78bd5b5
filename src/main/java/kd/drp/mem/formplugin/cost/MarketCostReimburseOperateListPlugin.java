/*
 * As each list row is packaged, every item of its operation column is locked unless the bill leads
 * to at least one execute entry: reimbursement bill, then its source cost apply bill, then that
 * bill's entries, then execute entries that reference any of them. Each packaged row runs up to
 * four queries.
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
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用报销单-列表操作列控制
 *
 */
@SdkDeprecated
public class MarketCostReimburseOperateListPlugin extends MEMListPlugin {


    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        // The row key is turned into a string and used in the first filter.
        String id = e.getRowData().getPkValue().toString();

        if (id == null) return;

        Object val = e.getFormatValue();
        Object source = e.getSource();
        // Only operation columns are changed; other columns keep their formatted values.
        if (source instanceof ListOperationColumnDesc) {

            List<OperationColItem> items = (List) val;

            // 没有费用执行单数据时锁定操作
            Set<String> set = new HashSet<>();
            // a.查询费用报销单
            QFilter[] qFilter = MEMFilterUtil.getQFilter("id","=",id);
            DynamicObject reimburseBill = QueryServiceHelper.queryOne("mem_market_cost_reimburse", "id,sourcebillid", qFilter);
            // b.查询源费用申请单
            qFilter = MEMFilterUtil.getQFilter("id", "=", reimburseBill.getString("sourcebillid"));
            // A source bill id that matches no apply bill locks all items of the row.
            DynamicObject applyBill = QueryServiceHelper.queryOne("mem_market_cost_apply", "id", qFilter);
            // 源申请单不存在时锁定操作
            if(applyBill == null){
                items.forEach(item -> {
                    item.setLocked(true);
                });
                // c.查询费用申请单分录
            }else {
                 qFilter = MEMFilterUtil.getQFilter("bill","=",applyBill.getString("id"));
                DynamicObjectCollection entryIdCollection = QueryServiceHelper.query("mem_market_costapplyentry", "id,bill", qFilter);
                 // An apply bill with no entries also locks all items.
                 if(entryIdCollection.isEmpty()){
                     items.forEach(item -> {
                         item.setLocked(true);
                     });
                     // d.查询费用分摊执行单分录
                 }else {
                     // Entry ids are collected as strings so a single "in" query checks all of
                     // them.
                     for(DynamicObject entryId: entryIdCollection){
                         set.add(entryId.get("id").toString());
                     }
                     qFilter = MEMFilterUtil.getQFilter("costapplyentry", "in", set);
                     DynamicObjectCollection executeCollection = QueryServiceHelper.query("mem_marketcostexecute", "costapplyentry", qFilter);
                     // Items stay unlocked when any one entry has an execute record; locking is
                     // all or nothing for each row.
                     if(executeCollection.isEmpty()){
                         items.forEach(item -> {
                             item.setLocked(true);
                         });
                     }
                 }
            }
        }
    }
}
