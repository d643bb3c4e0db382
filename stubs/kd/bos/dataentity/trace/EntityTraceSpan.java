// Stand-in for a span of the platform's tracing (an outside monitoring service): keeps its tags and events until closed.
package kd.bos.dataentity.trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void fireEvent(String event) {
        events.add(event);
    }

    @Override
    public void close() {
        tags.clear();
        events.clear();
    }
}
