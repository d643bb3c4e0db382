// Stand-in for the platform's main entity type: main org field, permission control, its entry types.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String mainOrg;
    private PermissionControlType permissionControlType = new PermissionControlType(null, null, null);

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    /** This type and its entry types, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty prop : getProperties()) {
            if (prop instanceof EntryProp) {
                EntityType entry = (EntityType) ((EntryProp) prop).getItemType();
                all.put(entry.getName(), entry);
            }
        }
        return all;
    }
}
