// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Rows of an entry (or the rows a query returns), all of one item type. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private final Object parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (type == null) {
            type = row.getDynamicObjectType();
        }
        row.setParent(parent);
        return super.add(row);
    }

    /** Adds an empty row of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.set("seq", size() + 1);
        add(row);
        return row;
    }
}
