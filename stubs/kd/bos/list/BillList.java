// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * A list of an entity's records. A refresh asks the set-filter listeners for filters and order,
 * lets a listener give the data provider, fetches the rows and packages each row's operation
 * column through the list plug-ins.
 */
public class BillList extends Control {
    private final String entityName;
    private FilterParameter queryFilterParameter = new FilterParameter();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<ListRowClickListener> rowClickListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<Object, List<OperationColItem>> packaged = new LinkedHashMap<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private int refreshCount;

    public BillList(String entityName) {
        this.entityName = entityName;
    }

    public String getEntryEntity() {
        return entityName;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public void setQueryFilterParameter(FilterParameter parameter) {
        this.queryFilterParameter = parameter;
    }

    public void addSetFilterListener(SetFilterListener l) {
        setFilterListeners.add(l);
    }

    public void addListRowClickListener(ListRowClickListener l) {
        rowClickListeners.add(l);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener l) {
        providerListeners.add(l);
    }

    public void refresh() {
        refreshCount++;
        List<QFilter> filters = new ArrayList<>(queryFilterParameter.all());
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) view.getFormShowParameter()).getListFilterParameter().all());
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        e.setOrderBy(queryFilterParameter.getOrderBy());
        for (SetFilterListener l : new ArrayList<>(setFilterListeners)) {
            l.setFilter(e);
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (CreateListDataProviderListener l : new ArrayList<>(providerListeners)) {
            l.createListDataProvider(args);
        }
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        StringBuilder select = new StringBuilder();
        for (IDataEntityProperty p : getEntityType().getProperties()) {
            if (!"entry".equals(p.getType()) && !"mulref".equals(p.getType())) {
                select.append(select.length() == 0 ? "" : ",").append(p.getName());
            }
        }
        List<QFilter> used = e.getQFilters() == null ? new ArrayList<>() : e.getQFilters();
        provider.setQueryContext(entityName, select.toString(), used, e.getOrderBy());
        // Every row is fetched in one call here, while the platform's list reads its rows a page
        // at a time.
        rows = provider.getData(0, Integer.MAX_VALUE);
        packageRows();
    }

    private void packageRows() {
        packaged.clear();
        List<AbstractListPlugin> plugins = new ArrayList<>();
        for (AbstractFormPlugin p : ((FormView) view).getPlugins()) {
            if (p instanceof AbstractListPlugin) {
                plugins.add((AbstractListPlugin) p);
            }
        }
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        plugins.forEach(p -> p.beforePackageData(before));
        rows = before.getPageData();
        ListOperationColumnDesc column = null;
        for (String key : ((FormView) view).getControlKeys()) {
            if (view.getControl(key) instanceof ListOperationColumnDesc) {
                column = view.getControl(key);
            }
        }
        if (column == null) {
            return;
        }
        for (DynamicObject row : rows) {
            List<OperationColItem> items = column.newItems();
            PackageDataEvent pe = new PackageDataEvent(column, row, items);
            plugins.forEach(p -> p.packageData(pe));
            packaged.put(row.getPkValue(), items);
        }
    }

    /** The operation items of a row as last packaged. */
    public List<OperationColItem> getPackagedItems(Object pk) {
        return packaged.get(pk);
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public IListModel getListModel() {
        return new IListModel() {
            public int getDataCount() {
                return rows.size();
            }

            public QueryResult getQueryResult() {
                return new QueryResult(rows);
            }
        };
    }

    /** A person selects rows of the list by their keys; the last one is the focused row. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }

    public Object getFocusRowPkId() {
        ListSelectedRow row = getCurrentSelectedRowInfo();
        return row == null ? null : row.getPrimaryKeyValue();
    }

    /** A person clicks a row of the list. */
    public void clickRow(Object pk) {
        selectRows(pk);
        ListRowClickEvent e = new ListRowClickEvent(this, getCurrentSelectedRowInfo());
        for (ListRowClickListener l : new ArrayList<>(rowClickListeners)) {
            l.listRowClick(e);
        }
    }
}
