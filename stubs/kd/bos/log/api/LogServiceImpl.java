// Stand-in for the log module's service: keeps the entries it was given, in memory.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class LogServiceImpl implements ILogService {
    private final List<List<AppLogInfo>> batches = new ArrayList<>();

    public synchronized void addLog(AppLogInfo info) {
        batches.add(List.of(info));
    }

    public synchronized void addBatchLog(List<AppLogInfo> infos) {
        batches.add(new ArrayList<>(infos));
    }

    /** Each call's entries in order: one for addLog, all of them for addBatchLog. */
    public synchronized List<List<AppLogInfo>> getBatches() {
        return new ArrayList<>(batches);
    }

    public synchronized void clear() {
        batches.clear();
    }
}
