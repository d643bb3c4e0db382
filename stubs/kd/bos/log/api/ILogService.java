// Stand-in for the log module's service interface: takes application log entries.
package kd.bos.log.api;

import java.util.List;

public interface ILogService {
    void addLog(AppLogInfo info);

    void addBatchLog(List<AppLogInfo> infos);
}
