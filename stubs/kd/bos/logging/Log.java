// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void warn(String msg);
}
