// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IListModel {
    int getDataCount();

    QueryResult getQueryResult();

    class QueryResult {
        private final DynamicObjectCollection collection;

        public QueryResult(DynamicObjectCollection collection) {
            this.collection = collection;
        }

        public DynamicObjectCollection getCollection() {
            return collection;
        }
    }
}
