// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    IListModel getListModel();

    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    String getBillFormId();

    void refresh();
}
