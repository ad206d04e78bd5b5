// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

/**
 * Runs an operation on objects: save and submit store them, delete removes them; others only
 * answer.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : dataEntities) {
            if ("delete".equals(operationKey)) {
                DataStore.get().delete(entityNumber, obj.getPkValue());
            } else if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                DataStore.get().save(obj);
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        // Always succeeds here; the platform runs the operation's validations and can report
        // failure.
        result.setSuccess(true);
        result.setMessage(operationKey);
        return result;
    }
}
