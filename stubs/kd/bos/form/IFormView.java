// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    IPageCache getPageCache();

    IFormView getView(String pageId);

    IFormView getParentView();

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showMessage(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result, String operateName);

    void executeClientCommand(String command, Object... args);

    OperationResult invokeOperation(String operateKey);
}
