// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final String refEntity;

    public DynamicProperty(String name, String type, String refEntity) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }
}
