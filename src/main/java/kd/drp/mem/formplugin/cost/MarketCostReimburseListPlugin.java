/*
 * List plugin for market cost reimbursement bills: it adds the shared cost list filter and, for
 * the viewexecdetail operation, opens the cost execute detail of the focused bill's source bill in
 * a new main tab.
 */
package kd.drp.mem.formplugin.cost;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMListPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用报销单-列表插件
 *
 */
@SdkDeprecated
public class MarketCostReimburseListPlugin extends MEMListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Filter rules from CostAppFormUtil are added after those of the base list plugin.
        CostAppFormUtil.setSetFilter(this, e);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        String key = e.getOperateKey();
        switch (key) {

            case "viewexecdetail":// 查看费用执行明细

                // The focused row, not the checked selection, decides which bill is opened.
                Donothing operate = (Donothing) e.getSource();
                ListSelectedRow listFocusRow = operate.getListFocusRow();
                Object pk = listFocusRow.getPrimaryKeyValue();
                DynamicObject marketCostReimburse = QueryServiceHelper.queryOne(
                        "mem_market_cost_reimburse", "id,sourcebillid",
                        MEMFilterUtil.getPKQFilter(pk));
                // Nothing opens when the bill is not found or its source bill id is null or empty.
                if (marketCostReimburse == null ||
                        marketCostReimburse.get("sourcebillid") == null
                        || StringUtils.isEmpty(marketCostReimburse.get("sourcebillid").toString())) {
                    return;
                }
                CostAppFormUtil.openCostExecuteDetailForm(getView(), marketCostReimburse.get("sourcebillid"), null,
                        ShowType.MainNewTabPage);
                break;
            default:
                break;
        }
    }

}
