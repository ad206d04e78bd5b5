// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.coderule.api;

/** The numbering rule of an entity: a prefix and a running number. */
public class CodeRuleInfo {
    private final String prefix;

    public CodeRuleInfo(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
