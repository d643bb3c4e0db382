// Stand-in for the platform's metadata service: the runtime metadata in t_meta_form is taken as built,
// so a rebuild drops the form's cached copy and the next read takes the stored row.
package kd.bos.service.metadata;

import kd.bos.form.FormMetadataCache;

public class LocalMetadataService implements MetadataService {
    public void rebuildFormRuntimeMeta(String formId) {
        FormMetadataCache.removeLocalCache(formId);
    }
}
