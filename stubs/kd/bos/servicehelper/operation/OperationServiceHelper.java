// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Runs an operation on objects: save and submit store them, delete removes them; others only
 * answer. Like the platform's own validation, a base-data number already used by another record
 * fails the whole batch.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        ValidateResult errors = new ValidateResult();
        for (DynamicObject obj : dataEntities) {
            String number = obj.getDataEntityType().getProperty("number") == null ? "" : obj.getString("number");
            if (!"delete".equals(operationKey) && number != null && !number.isEmpty()) {
                for (DynamicObject other : QueryServiceHelper.query(entityNumber, "id", new QFilter("number", "=", number).toArray())) {
                    if (!other.get("id").equals(obj.getPkValue())) {
                        errors.getAllErrorInfo().add(new OperateErrorInfo(number + " already exists"));
                    }
                }
            }
        }
        if (!errors.getAllErrorInfo().isEmpty()) {
            result.setSuccess(false);
            result.setMessage(operationKey + " failed");
            result.getValidateResult().getValidateErrors().add(errors);
            return result;
        }
        for (DynamicObject obj : dataEntities) {
            if ("delete".equals(operationKey)) {
                DataStore.get().delete(entityNumber, obj.getPkValue());
            } else if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                DataStore.get().save(obj);
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        result.setSuccess(true);
        result.setMessage(operationKey);
        return result;
    }
}
