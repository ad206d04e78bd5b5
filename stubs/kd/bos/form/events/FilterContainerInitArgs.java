// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.event = new FilterContainerInitEvent(commonFilterColumns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public static class FilterContainerInitEvent {
        private final List<FilterColumn> commonFilterColumns;

        FilterContainerInitEvent(List<FilterColumn> columns) {
            this.commonFilterColumns = columns == null ? new ArrayList<>() : columns;
        }

        public List<FilterColumn> getCommonFilterColumns() {
            return commonFilterColumns;
        }
    }
}
