// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobLocation;
import kd.bos.form.PageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * An open form of the stand-in host: built from the form's metadata, it creates the bound
 * plug-ins, runs their lifecycle and sends them the events of what a person does. What the form
 * shows (messages, shown forms, visibility, enable state, client calls) is kept for reading.
 */
public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private static MobLocation deviceLocation;

    protected EntityMetadataCache.Meta meta;
    protected FormShowParameter parameter;
    protected FormModel model;
    protected FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    private IPageCache pageCache;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Object[]> clientCalls = new ArrayList<>();
    private final Map<String, Object> viewState = new HashMap<>();
    private final List<String> updated = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private Object[] confirm;
    private Object returnData;
    private boolean closed;
    private boolean opening;

    // ---------------------------------------------------------------- opening

    /** Opens a form as the host does; null when the form has no metadata or preOpenForm cancels. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        boolean list = parameter instanceof ListShowParameter;
        EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId());
        if (meta == null) {
            return null;
        }
        FormView view;
        if (list) {
            view = new ListView();
        } else if (parameter instanceof kd.bos.bill.MobileBillShowParameter || parameter instanceof kd.bos.base.MobileBaseShowParameter
                || "mobilebill".equals(meta.kind)) {
            view = new MobileBillView();
        } else if ("bill".equals(meta.kind) || "base".equals(meta.kind)) {
            view = new BillView();
        } else if ("mobile".equals(meta.kind) || parameter instanceof kd.bos.form.MobileFormShowParameter) {
            view = new MobileFormView();
        } else {
            view = new FormView();
        }
        view.init(meta, parameter, parent);
        return view.run();
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    protected void init(EntityMetadataCache.Meta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        pageCache = new PageCache(getPageId());
        if (parameter.getCaption() == null) {
            parameter.setCaption(meta.caption);
        }
        this.model = this instanceof BillView ? new BillModel(meta.type, this) : new FormModel(meta.type, this);
        for (String className : pluginClasses()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
    }

    protected List<String> pluginClasses() {
        return meta.plugins;
    }

    private FormView run() {
        opening = true;
        PAGES.put(getPageId(), this);
        each(p -> p.initialize());
        each(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        each(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            PAGES.remove(getPageId());
            if (pre.getCancelMessage() != null && parent != null) {
                parent.messages.add(pre.getCancelMessage());
            }
            return null;
        }
        loadData();
        each(p -> p.beforeBindData(new EventObject(this)));
        each(p -> p.afterBindData(new EventObject(this)));
        packageEntries();
        opening = false;
        drain();
        return this;
    }

    /** The form's data: the record named by the show parameter, or new data. */
    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null && model instanceof BillModel && ((BillModel) model).load(pk)) {
            return;
        }
        model.createNewData();
        each(p -> p.afterCreateNewData(new EventObject(this)));
    }

    /** Packages every entry grid's rows for the client (the operation columns' items); list controls load their rows. */
    public void packageEntries() {
        for (String key : meta.controls.keySet()) {
            if ("BillList".equals(controlDefinition(key)[0])) {
                ((BillList) getControl(key)).refresh();
            }
        }
        for (String entry : meta.type.getEntries().keySet()) {
            Control c = getControl(entry);
            if (c instanceof EntryGrid) {
                ((EntryGrid) c).packageRows();
            }
        }
    }

    protected void each(Consumer<AbstractFormPlugin> call) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            call.accept(p);
        }
    }

    /** Runs what the client answers after the current event: a location, for one. */
    protected void drain() {
        while (!opening && !pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    /** The keys of the controls the metadata declares. */
    public java.util.Set<String> getControlKeys() {
        return meta.controls.keySet();
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    // ---------------------------------------------------------------- controls

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = createControl(key);
            if (c != null) {
                c.setKey(key);
                c.setView(this);
                controls.put(key, c);
                setUpControl(key, c);
            }
        }
        return (T) c;
    }

    protected String[] controlDefinition(String key) {
        String def = meta.controls.get(key);
        return def == null ? null : def.split("\\s+");
    }

    protected Control createControl(String key) {
        String[] def = controlDefinition(key);
        if (def != null) {
            switch (def[0]) {
                case "Button":
                    return new Button();
                case "Label":
                    return new Label();
                case "EntryGrid":
                    return new EntryGrid();
                case "CardEntry":
                    return new CardEntry();
                case "ImageList":
                    return new ImageList();
                case "MapControl":
                    return new MapControl();
                case "TreeView":
                    return new TreeView();
                case "BillList":
                    return new BillList(def.length > 1 ? def[1] : null);
                case "Tab":
                    return new Tab();
                case "Container":
                case "Toolbar":
                    return new Container();
                case "MobileSearch":
                    return new MobileSearch();
                case "OperationColumn":
                    return new OperationColumn();
                case "ListOperationColumnDesc":
                    return new ListOperationColumnDesc();
                default:
                    return new Control();
            }
        }
        if (meta.type.findEntry(key) != null) {
            return new EntryGrid();
        }
        DynamicObjectType owner = meta.type.findOwner(key);
        if (owner != null) {
            return "ref".equals(owner.getProperty(key).getType()) ? new BasedataEdit() : new FieldEdit();
        }
        return null;
    }

    /** Fills a new control from the metadata: a grid's fields and operation columns. */
    protected void setUpControl(String key, Control c) {
        if (c instanceof OperationColumn) {
            String[] def = controlDefinition(key);
            if (def != null && def.length > 1) {
                ((OperationColumn) c).setOperationKeys(Arrays.asList(def[def.length - 1].split(",")));
            }
        }
        if (c instanceof EntryGrid) {
            DynamicObjectType item = meta.type.findEntry(key);
            if (item != null) {
                for (IDataEntityProperty p : item.getProperties()) {
                    if (!"entry".equals(p.getType()) && !"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                        ((EntryGrid) c).getFieldEdits().add((FieldEdit) getControl(p.getName()));
                    }
                }
            }
            for (Map.Entry<String, String> def : meta.controls.entrySet()) {
                String[] w = def.getValue().split("\\s+");
                if ("OperationColumn".equals(w[0]) && w.length > 2 && key.equals(w[1])) {
                    ((EntryGrid) c).getOperationColumns().add((OperationColumn) getControl(def.getKey()));
                }
            }
        }
    }

    // ---------------------------------------------------------------- what a person does

    /** A person clicks a button or another control. */
    public void click(String key) {
        Control c = getControl(key);
        c.click();
        drain();
    }

    /** A person clicks an item of a toolbar; an item bound to an operation then runs it. */
    public void clickItem(String toolbarKey, String itemKey, String operationKey) {
        Container bar = getControl(toolbarKey);
        if (bar.clickItem(itemKey, operationKey) && operationKey != null) {
            invokeOperation(operationKey);
        }
        drain();
    }

    /** A person opens the F7 picker of a reference field; returns the keys the picker lists. */
    public List<Object> openF7(String fieldKey, int row) {
        BasedataEdit edit = getControl(fieldKey);
        IDataEntityProperty p = model.getProperty(fieldKey);
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        lsp.setBillFormId(p.getRefEntity());
        lsp.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, row, lsp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        drain();
        if (e.isCancel()) {
            return null;
        }
        shownForms.add(lsp);
        List<QFilter> filters = new ArrayList<>(lsp.getListFilterParameter().all());
        filters.addAll(e.getCustomQFilters());
        if (edit.getQFilter() != null) {
            filters.add(edit.getQFilter());
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query(lsp.getBillFormId(), "id", filters.toArray(new QFilter[0]))) {
            ids.add(r.get("id"));
        }
        return ids;
    }

    /** A person answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        Object[] c = confirm;
        confirm = null;
        ConfirmCallBackListener l = (ConfirmCallBackListener) c[1];
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l.getCallBackId(), result);
        each(p -> {
            if (l.getPlugin() == null || l.getPlugin() == p) {
                p.confirmCallBack(e);
            }
        });
        drain();
    }

    /** The client sends a custom event (a device reply, for one). */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(this, key, eventName, eventArgs);
        each(p -> p.customEvent(e));
        drain();
    }

    /** What the client reports as the state of a control. */
    public void setViewState(String key, Object state) {
        viewState.put(key, state);
    }

    /** The phone's location, as its location service will report it. */
    public static void setDeviceLocation(MobLocation location) {
        deviceLocation = location;
    }

    /** Asks the phone for its location; the answer comes after the current event. */
    public void locate() {
        pending.add(() -> {
            LocateEvent e = new LocateEvent(this, deviceLocation);
            each(p -> {
                if (p instanceof AbstractMobFormPlugin) {
                    ((AbstractMobFormPlugin) p).locate(e);
                }
            });
        });
        drain();
    }

    // ---------------------------------------------------------------- events from the model

    public void firePropertyChanged(PropertyChangedArgs e) {
        each(p -> p.propertyChanged(e));
    }

    public void fireAfterAddRow(AfterAddRowEventArgs e) {
        each(p -> p.afterAddRow(e));
    }

    // ---------------------------------------------------------------- IFormView

    public IDataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    public IFormView getParentView() {
        return parent;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                public void invokeControlMethod(String key, String methodName, Object... args) {
                    clientCalls.add(new Object[]{key, methodName, args});
                }

                public void setFieldProperty(String key, String property, Object value) {
                    clientCalls.add(new Object[]{key, property, new Object[]{value}});
                }

                public Object getViewState(String key) {
                    return viewState.get(key);
                }
            };
        }
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        return null;
    }

    /** Keeps the shown form; a form with metadata opens as a child of this view. */
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        p.setParentPageId(getPageId());
        FormView child = open(p, this);
        if (child != null && child.closed) {
            child.afterClose();
        }
    }

    public void close() {
        closed = true;
        if (!opening) {
            afterClose();
        }
    }

    /** Tells the parent's plug-in named by the close callback, with the data returned. */
    private void afterClose() {
        PAGES.remove(getPageId());
        if (parent == null || parameter.getCloseCallBack() == null) {
            return;
        }
        Object target = parameter.getCloseCallBack().getPlugin();
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, parameter.getCloseCallBack().getActionId(), returnData);
        parent.each(p -> {
            if (target == p || (target instanceof String && p.getClass().getName().equals(target))) {
                p.closedCallBack(e);
            }
        });
        parent.drain();
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /**
     * Only a marker string with the other view's page id is recorded in this stub, while the
     * platform sends that view's pending actions to the client.
     */
    public void sendFormAction(IFormView view) {
        updated.add("sendFormAction:" + view.getPageId());
    }

    /**
     * In this stub visibility is only stored for isVisible to read, while the platform sends the
     * change to the client so the controls appear or disappear.
     */
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enable.put(k, value);
        }
    }

    public void setEnable(Boolean value, int row, String... keys) {
        for (String k : keys) {
            enable.put(k + "#" + row, value);
        }
    }

    /**
     * Here only an empty key is recorded in the updated list, while the platform sends the form's
     * current data to the client again.
     */
    public void updateView() {
        updated.add("");
    }

    public void updateView(String key) {
        updated.add(key);
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        clientCalls.add(new Object[]{key, "updateControlMetadata", new Object[]{metadata}});
    }

    /**
     * In this stub the message is only appended to the messages list for later reading, while the
     * platform's view sends it to the client to be shown to the person.
     */
    public void showMessage(String message) {
        messages.add(message);
    }

    public void showTipNotification(String message) {
        messages.add(message);
    }

    /**
     * The delay is ignored in this stub and the text is only recorded, while the platform uses the
     * delay for how long the tip stays on screen.
     */
    public void showTipNotification(String message, Integer delay) {
        messages.add(message);
    }

    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    public void showSuccessNotification(String message, Integer delay) {
        messages.add(message);
    }

    public void showErrorNotification(String message) {
        messages.add(message);
    }

    /**
     * The options are ignored and no box appears in this stub: the message and listener are only
     * kept until answerConfirm is called, while the platform shows a confirm box built from the
     * options on the client.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add(message);
        confirm = new Object[]{message, listener};
    }

    /**
     * Only the operation name with "succeeded" or "failed" is recorded here, while the platform
     * shows the result's details to the person.
     */
    public void showOperationResult(OperationResult result, String operateName) {
        messages.add(operateName + (result.isSuccess() ? " succeeded" : " failed"));
    }

    /**
     * The command is only recorded with a null key in this stub, while the platform sends it to
     * the client to be executed.
     */
    public void executeClientCommand(String command, Object... args) {
        clientCalls.add(new Object[]{null, command, args});
    }

    /** Runs an operation: beforeDoOperation (cancellable), its work, then afterDoOperation. */
    public OperationResult invokeOperation(String operateKey) {
        AbstractOperate op = isDataOperation(operateKey) ? new FormOperate(operateKey) : new Donothing(operateKey, focusRow());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, selectedRows());
        each(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            drain();
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = doOperation(operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        each(p -> p.afterDoOperation(after));
        drain();
        return result;
    }

    /**
     * In this stub only these three keys run as data operations, while the platform decides from
     * the operations declared in the form's metadata.
     */
    protected boolean isDataOperation(String key) {
        return "save".equals(key) || "submit".equals(key) || "delete".equals(key);
    }

    protected kd.bos.entity.datamodel.ListSelectedRow focusRow() {
        return null;
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /** The work of an operation on the form's data. */
    protected OperationResult doOperation(String key) {
        if (isDataOperation(key) && model instanceof BillModel) {
            OperationResult r = OperationServiceHelper.executeOperate(key, meta.type.getName(), new DynamicObject[]{model.getDataEntity()}, null);
            model.setDataChanged(false);
            return r;
        }
        OperationResult r = new OperationResult();
        Object pk = model instanceof BillModel ? ((BillModel) model).getPKValue() : null;
        if (pk != null && !"0".equals(pk.toString())) {
            // an operation without work of its own succeeds on the form's stored record
            r.getSuccessPkIds().add(pk);
        }
        return r;
    }

    // ---------------------------------------------------------------- what the form shows

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormShowParameter getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    /** The open child form shown last, or null. */
    public FormView getLastChild() {
        FormShowParameter p = getLastShownForm();
        return p == null ? null : PAGES.get(p.getPageId());
    }

    public List<Object[]> getClientCalls() {
        return clientCalls;
    }

    public List<String> getUpdated() {
        return updated;
    }

    /** The visibility a plug-in set on a key, or null when it set none. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    /** The enable state a plug-in set on a key (a row's cell as key#row), or null. */
    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    public String getConfirmMessage() {
        return confirm == null ? null : (String) confirm[0];
    }
}
