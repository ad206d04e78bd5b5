// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Fetches a page of a list: the entity's rows that pass the list's filters, in its order. */
public class ListDataProvider {
    private String entityName;
    private String selectFields;
    private List<QFilter> filters;
    private String orderBy;

    /** Set by the list before it asks for data. */
    public void setQueryContext(String entityName, String selectFields, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = DataStore.get().query(entityName, selectFields, filters.toArray(new QFilter[0]), orderBy, -1);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
