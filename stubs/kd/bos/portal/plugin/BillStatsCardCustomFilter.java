// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.portal.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** A statistics card of the portal asks its filter here before it counts bills. */
public abstract class BillStatsCardCustomFilter {
    public abstract QFilter getCustomFilter();

    public abstract List<QFilter> getCustomFilterList();
}
