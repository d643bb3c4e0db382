// Stand-in for the platform's metadata service interface: the member the module calls.
package kd.bos.service.metadata;

public interface MetadataService {
    void rebuildFormRuntimeMeta(String formId);
}
