package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/**
 * Intent locks on records, held in memory by the page that took them. Whether they are in use is
 * the setting intentlocks.open.
 */
public class CoreMutexHelper {
    private static final Map<String, String> INTENT_LOCKS = new ConcurrentHashMap<>();

    public static boolean isOpenIntentLocks() {
        return Boolean.getBoolean("intentlocks.open");
    }

    /**
     * Takes the record's intent lock for the view's page. Gives false, with the reason in sb, when
     * another page holds it.
     */
    public static boolean requireIntent(IFormView view, String entityId, String pkValue, StringBuilder sb) {
        String holder = INTENT_LOCKS.putIfAbsent(entityId + "/" + pkValue, view.getPageId());
        if (holder != null && !holder.equals(view.getPageId())) {
            sb.append("Record ").append(pkValue).append(" of ").append(entityId).append(" is locked by page ")
                    .append(holder);
            return false;
        }
        return true;
    }

    /** The page that holds the record's intent lock, or null. */
    public static String getIntentHolder(String entityId, String pkValue) {
        return INTENT_LOCKS.get(entityId + "/" + pkValue);
    }
}
