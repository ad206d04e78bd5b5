// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** text, int, long, decimal, date, boolean, ref, mulref or entry. */
    String getType();

    /** The referenced entity of a ref field, the item type's name of an entry. */
    String getRefEntity();
}
