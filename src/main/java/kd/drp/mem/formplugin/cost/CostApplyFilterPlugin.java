/*
 * Supplies the bill statistics card's custom filter from CostAppFormUtil.getMobSetFilter and
 * returns null as its filter list.
 */
package kd.drp.mem.formplugin.cost;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.portal.plugin.BillStatsCardCustomFilter;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class CostApplyFilterPlugin extends BillStatsCardCustomFilter {

	@Override
	public QFilter getCustomFilter() {
		return CostAppFormUtil.getMobSetFilter();
	}

	@Override
	public List<QFilter> getCustomFilterList() {
		return null;
	}

}
