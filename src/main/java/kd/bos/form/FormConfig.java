/*
 * Holds a form's app id, caption and model type as read from form metadata.
 */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A form's configuration: its app, caption and model type.
 */
public class FormConfig {
    private String appId;
    private LocaleString caption;
    private String modelType;

    public String getAppId() {
        return appId;
    }

    /**
     * Package-private: FormMetadataProvide sets it from the row's fappid after parsing.
     */
    void setAppId(String appId) {
        this.appId = appId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getModelType() {
        return modelType;
    }
}
