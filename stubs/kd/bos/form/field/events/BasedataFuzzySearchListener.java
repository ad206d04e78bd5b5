// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.field.events;

public interface BasedataFuzzySearchListener {
    void beforeFuzzySearch(BeforeF7SelectEvent evt);
}
