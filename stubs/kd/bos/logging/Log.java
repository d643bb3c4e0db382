// Stand-in for the platform's logging facade: the members the module calls.
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void warn(String msg, Throwable t);
}
