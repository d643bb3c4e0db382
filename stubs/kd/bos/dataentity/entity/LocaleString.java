// Stand-in for the platform's multi-language text: language code -> text, zh_CN being the default language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    public LocaleString() {
    }

    public LocaleString(String text) {
        put("zh_CN", text);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public String getDefaultItem() {
        return get("zh_CN");
    }

    /** The default language's text. */
    @Override
    public String toString() {
        return getDefaultItem();
    }
}
