package kd.bos.form;

/**
 * The page's cache of text values, kept by the host.
 */
public interface IPageCache {
    String get(String key);
}
