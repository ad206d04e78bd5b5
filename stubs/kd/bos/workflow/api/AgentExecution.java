// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.workflow.api;

/** The workflow's view of a running process: the business key is the bill's id. */
public class AgentExecution {
    private final String businessKey;

    public AgentExecution(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
