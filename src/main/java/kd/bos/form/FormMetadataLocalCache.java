/*
 * Keeps parsed form metadata in one process-wide concurrent map, keyed by app group and
 * lower-cased form number.
 */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Forms' runtime metadata read by FormMetadataProvide, cached per (app group, number).
 */
class FormMetadataLocalCache {
    /**
     * Entries stay for the life of the process unless remove drops them.
     */
    private static final Map<String, FormMetadataProvide.FormMeta> CACHE = new ConcurrentHashMap<>();

    static FormMetadataProvide.FormMeta get(String appGroup, String number) {
        return CACHE.get(key(appGroup, number));
    }

    static void put(String appGroup, String number, FormMetadataProvide.FormMeta meta) {
        CACHE.put(key(appGroup, number), meta);
    }

    static void remove(String appGroup, String number) {
        CACHE.remove(key(appGroup, number));
    }

    /**
     * Lower-casing makes the number case-insensitive: group "" and "EXM_Bill" give "#exm_bill".
     */
    private static String key(String appGroup, String number) {
        return appGroup + "#" + number.toLowerCase();
    }
}
