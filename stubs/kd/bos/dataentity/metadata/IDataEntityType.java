// Stand-in for the platform's data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    DataEntityPropertyCollection getProperties();
}
