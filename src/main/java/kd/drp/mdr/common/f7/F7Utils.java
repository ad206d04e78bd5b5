/*
 * Appends QFilter conditions to the list filter of the form an F7 field is about to open, so
 * filters added earlier stay in force. A null filter or a null list is ignored, and the list
 * overload adds its filters one at a time.
 */
package kd.drp.mdr.common.f7;

import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Adds filters to the list an F7 field is about to open; earlier filters are kept. */
public class F7Utils {

    public static void addF7Filter(BeforeF7SelectEvent evt, QFilter filter) {
        if (filter == null) {
            return;
        }
        // The cast assumes the F7 opens a list form; any other show parameter type throws
        // ClassCastException here.
        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        param.getListFilterParameter().getQFilters().add(filter);
    }

    public static void addF7Filter(BeforeF7SelectEvent evt, List<QFilter> filters) {
        if (filters == null) {
            return;
        }
        for (QFilter filter : filters) {
            addF7Filter(evt, filter);
        }
    }
}
