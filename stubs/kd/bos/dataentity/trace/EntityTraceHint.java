// Stand-in for the platform's tracing hint (tracing is an outside monitoring service): links a span to the APM trace.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    private static final EntityTraceHint LINK_APM = new EntityTraceHint();

    public static EntityTraceHint getHintLinkAPM() {
        return LINK_APM;
    }
}
