/*
 * Holds helpers shared by the cost apply, execute and reimburse forms and lists. displayEntry
 * drives an entry's columns from the expense type's enabled bill configs. initImgList fills an
 * image list from the entry rows, and openCostExecuteDetailForm opens the detail form with the
 * bill and entry ids as custom parameters. For lists, setSetFilter ORs a department scope with a
 * customer scope, and both are read for the current user each time a filter event is handled.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.drp.mdr.common.util.CustomerSalerUtil;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mem.common.EnableStatusEnum;

/** Shared pieces of the cost apply / execute / reimburse forms and lists. */
public class CostAppFormUtil {

    /**
     * This constant is package-visible; in this class only openCostExecuteDetailForm uses it.
     */
    static final String EXECUTE_DETAIL_FORM = "mem_costexecute_detail";

    /**
     * Shows or hides, and marks required or not, each column of the entry that the expense type's
     * enabled bill configs name (a hidden column is never required). Returns what it applied:
     * column key -> {isdisplay, isrequired}.
     */
    public static Map<String, Map<String, Boolean>> displayEntry(IFormView view, Object expenseTypeId, String entryKey) {
        // The map keeps insertion order, so columns are listed in the order the configs and their
        // rows were loaded. A key named twice keeps its first position but takes its last state.
        Map<String, Map<String, Boolean>> applied = new LinkedHashMap<>();
        // With no expense type the view is left untouched and the empty map is returned.
        if (expenseTypeId == null) {
            return applied;
        }
        QFilter f = new QFilter("expensetype", "=", expenseTypeId);
        f.and(new QFilter("enabled", "=", EnableStatusEnum.ENABLED.getValue()));
        // Every enabled config of the type is applied in turn. When two configs name the same
        // column, the later one also wins on the view.
        DynamicObject[] configs = BusinessDataServiceHelper.load("mem_billconfig",
                "id,mem_billconfigentrys.fieldname,mem_billconfigentrys.isdisplay,mem_billconfigentrys.isrequired",
                f.toArray());
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        for (DynamicObject config : configs) {
            for (DynamicObject row : config.getDynamicObjectCollection("mem_billconfigentrys")) {
                DynamicObject fieldName = row.getDynamicObject("fieldname");
                String key = fieldName == null ? null : fieldName.getString("number");
                // A row is skipped when its field name or number is missing, when the model has no
                // such entry, or when the entry type has no property with that key. The key is
                // matched trimmed and lower-cased, so " Shop " looks up "shop".
                if (key == null || entry == null
                        || entry.getDynamicObjectType().getProperties().get(key.trim().toLowerCase()) == null) {
                    continue;
                }
                // The same normalized key is used for the visibility call, the control lookup and
                // the returned map.
                key = key.trim().toLowerCase();
                boolean display = row.getBoolean("isdisplay");
                // A column is required only when it is shown. So isdisplay false with isrequired
                // true is applied and returned as {false, false}.
                boolean required = display && row.getBoolean("isrequired");
                // setVisible is called for every matched column, but only FieldEdit controls below
                // also have their required flag set.
                view.setVisible(display, key);
                Control control = view.getControl(key);
                if (control instanceof FieldEdit) {
                    ((FieldEdit) control).setMustInput(required);
                }
                Map<String, Boolean> state = new LinkedHashMap<>();
                state.put("isdisplay", display);
                state.put("isrequired", required);
                applied.put(key, state);
            }
        }
        return applied;
    }

    /** Shows the pictures of the entry rows (thumbnail, else full picture) in the image list. */
    public static void initImgList(IFormView view, IDataModel model, String imageListKey, String entryKey) {
        // If the key names no control, or a control that is not an ImageList, the method returns
        // without doing anything.
        Control control = view.getControl(imageListKey);
        if (!(control instanceof ImageList)) {
            return;
        }
        List<String> urls = new ArrayList<>();
        // Rows are read in entry order. A row with neither url adds nothing, so image positions
        // need not line up with row indexes.
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            String url = row.getString("thumbnailurl");
            // A blank thumbnail falls back to the full picture. For example, thumbnailurl "" and
            // picurl "a.jpg" add the full url of "a.jpg".
            if (url == null || url.trim().isEmpty()) {
                url = row.getString("picurl");
            }
            if (url != null && !url.trim().isEmpty()) {
                // The url is trimmed before UrlService builds the full image url from it.
                urls.add(UrlService.getImageFullUrl(url.trim()));
            }
        }
        ((ImageList) control).setImageUrls(urls.toArray(new String[0]));
    }

    /** Opens the execution detail of a cost apply bill, or of one of its entries when given. */
    public static void openCostExecuteDetailForm(IFormView view, Object billId, Object entryId, ShowType showType) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(EXECUTE_DETAIL_FORM);
        param.getOpenStyle().setShowType(showType);
        // Each id is added only when it is non-null, so a null entry id leaves COST_APPLY_ENTRYID
        // absent rather than setting it to null.
        if (billId != null) {
            param.setCustomParam("COST_APPLY_BILLID", billId);
        }
        if (entryId != null) {
            param.setCustomParam("COST_APPLY_ENTRYID", entryId);
        }
        view.showForm(param);
    }

    /**
     * Adds to the list's filters the current user's scope over its cost bills: the bills of the
     * user's departments or of the customers the user serves (as on the mobile list).
     */
    public static void setSetFilter(AbstractListPlugin plugin, SetFilterEvent e) {
        // The event may not hold a list yet. In that case a new list is created and set back, so
        // the scope filter is always added.
        List<QFilter> filters = e.getQFilters();
        if (filters == null) {
            filters = new ArrayList<>();
        }
        // The two scopes are ORed, so a bill matches by department or by customer. Both
        // sub-filters run their queries here, once per filter event.
        filters.add(getDepSopeFilter().or(getMobSetFilter()));
        e.setQFilters(filters);
    }

    /** Cost bills of the departments the current user belongs to (bos_user entry). */
    public static QFilter getDepSopeFilter() {
        // Filters bos_user to the current user's record. Each row of that user's entry gives one
        // department.
        QFilter ofUser = new QFilter("id", "=", RequestContext.get().getCurrUserId());
        Set<Object> depts = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt", ofUser.toArray())) {
            Object dept = row.get("entryentity.dpt");
            // An unset department can come back as 0, so both null and "0" are dropped, and the
            // set removes repeats.
            if (dept != null && !"0".equals(dept.toString())) {
                depts.add(dept);
            }
        }
        return new QFilter("dept", "in", depts);
    }

    /**
     * Cost bills of the customers the current user serves under each of the user's owners: a
     * salesperson's customers, else the customers of the user's regions, else all authorized ones.
     */
    public static QFilter getMobSetFilter() {
        Object userId = UserUtil.getUserID();
        Set<Object> customers = new LinkedHashSet<>();
        // Each owner is handled on its own and the customers are merged into one set. A user who
        // is a salesperson for one owner and region-based for another therefore gets both sets.
        for (Object ownerId : UserUtil.getOwnerIDs()) {
            // When the user is a salesperson for this owner, only the customers linked to that
            // user count; the region branch below is not consulted.
            if (UserUtil.isSaler(ownerId)) {
                customers.addAll(CustomerSalerUtil.queryCustomerPKBySaler(ownerId, userId));
            } else {
                Set<Object> regions = UserUtil.queryUserRegionsWithAllSubs(ownerId);
                // An empty region set falls back to getAuthSubsIds for the owner instead of
                // querying by no regions.
                customers.addAll(regions.isEmpty() ? CustomerUtil.getAuthSubsIds(ownerId)
                        : CustomerUtil.queryCustomerByRegion(ownerId, regions));
            }
        }
        // Builds one "in" filter over the union, with customers shared by several owners listed
        // once.
        return new QFilter("customer", "in", customers);
    }
}
