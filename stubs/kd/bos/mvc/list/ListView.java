// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/**
 * The list of an entity: its list plug-ins (the entity's {@code listplugin} lines) hear the list
 * "billlistap" and the toolbar "toolbarap"; the list is filled once the form is open.
 */
public class ListView extends FormView implements IListView {
    @Override
    protected List<String> pluginClasses() {
        return meta.listPlugins;
    }

    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList(meta.id);
        }
        if ("toolbarap".equals(key)) {
            return new Container();
        }
        return super.createControl(key);
    }

    @Override
    protected void setUpControl(String key, Control c) {
        super.setUpControl(key, c);
        for (AbstractFormPlugin p : plugins) {
            if ("billlistap".equals(key) && p instanceof AbstractListPlugin) {
                ((BillList) c).addSetFilterListener((AbstractListPlugin) p);
                ((BillList) c).addListRowClickListener((AbstractListPlugin) p);
            }
            if ("toolbarap".equals(key)) {
                ((Container) c).addItemClickListener(p);
            }
        }
    }

    @Override
    protected void loadData() {
        getControl("billlistap");
        getControl("toolbarap");
    }

    @Override
    public void packageEntries() {
        getBillList().refresh();
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    public IListModel getListModel() {
        return getBillList().getListModel();
    }

    public Object getFocusRowPkId() {
        return getBillList().getFocusRowPkId();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    public void refresh() {
        getBillList().refresh();
    }

    /** A person opens a row of the list: the list plug-ins hear beforeShowBill, then the record's form is shown. */
    public FormView openRow(Object pk) {
        getBillList().selectRows(pk);
        BillShowParameter p = new BillShowParameter();
        p.setFormId(meta.id);
        p.setPkId(pk);
        p.setBillStatus(BillOperationStatus.EDIT);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(getBillList(), p);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeShowBill(e);
            }
        }
        showForm(p);
        return getLastChild();
    }

    @Override
    public void updateView() {
        super.updateView();
        refresh();
    }

    @Override
    protected ListSelectedRow focusRow() {
        return getBillList().getCurrentSelectedRowInfo();
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return getBillList().getSelectedRows();
    }

    /** Deletes the selected records; other operations of a list have no work of their own here. */
    @Override
    protected OperationResult doOperation(String key) {
        OperationResult r = new OperationResult();
        if ("delete".equals(key)) {
            for (Object pk : getSelectedRows().getPrimaryKeyValues()) {
                DataStore.get().delete(meta.id, pk);
                r.getSuccessPkIds().add(pk);
            }
        }
        return r;
    }
}
