// Stand-in for the platform's entity metadata cache: builds entity types from classpath JSON entity/<name>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.OrgViewScheme;
import kd.bos.entity.property.PKFieldProp;

public class EntityMetadataCache {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityId) {
        return TYPES.computeIfAbsent(entityId, EntityMetadataCache::getDataEntityTypeNoCache);
    }

    public static MainEntityType getDataEntityTypeNoCache(String entityId) {
        return (MainEntityType) getSubDataEntityType(entityId, null);
    }

    /** A fresh type holding only the given fields (all when null); "a.b" keeps basedata a with just b. */
    public static DynamicObjectType getSubDataEntityType(String entityId, List<String> fields) {
        JsonNode def = definition(entityId);
        return def == null ? null : build(def, def.path("kind").asText(), fields);
    }

    /** The op meta of the entity's operation, with the entity's name under "entityId". */
    public static Map<String, Object> getDataEntityOperate(String entityId, String operateKey) {
        JsonNode def = definition(entityId);
        JsonNode op = def == null ? null : def.path("operations").get(operateKey);
        if (op == null) {
            return null;
        }
        Map<String, Object> meta = MAPPER.convertValue(op, new TypeReference<Map<String, Object>>() { });
        meta.put("entityId", def.path("name").asText());
        return meta;
    }

    public static Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityId) {
        JsonNode ops = definition(entityId).get("netCtrlOperations");
        return ops == null ? new HashMap<>()
                : MAPPER.convertValue(ops, new TypeReference<Map<String, List<Map<String, Object>>>>() { });
    }

    private static JsonNode definition(String entityId) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entity/" + entityId + ".json")) {
            return in == null ? null : MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static DynamicObjectType build(JsonNode def, String kind, List<String> fields) {
        EntityType type = switch (kind) {
            case "bill" -> new BillEntityType();
            case "basedata" -> new BasedataEntityType();
            case "entry" -> new EntryType();
            default -> new MainEntityType();
        };
        type.setName(def.path("name").asText());
        type.setDisplayName(text(def.get("displayName")));
        if (type instanceof MainEntityType main) {
            main.setMainOrg(def.path("mainOrg").asText(null));
            JsonNode pc = def.path("permissionControl");
            main.setPermissionControlType(new PermissionControlType(pc.path("dimension").asText(null),
                    pc.path("dataDimensionField").asText(null), pc.path("dataAssistDimensionField").asText(null)));
        }
        if (type instanceof BillEntityType bill) {
            bill.setBillNo(def.path("billNo").asText(null));
        }
        for (JsonNode p : def.path("properties")) {
            String name = p.path("name").asText();
            String propType = p.path("type").asText("field");
            List<String> sub = null;
            if (fields != null) {
                sub = new ArrayList<>();
                for (String f : fields) {
                    if (f.startsWith(name + ".")) {
                        sub.add(f.substring(name.length() + 1));
                    }
                }
                if (sub.isEmpty()) {
                    sub = null;
                    // the primary key stays in every sub type
                    if (!fields.contains(name) && !propType.equals("pk")) {
                        continue;
                    }
                }
            }
            type.getProperties().add(property(p, name, propType, sub));
        }
        return type;
    }

    private static DynamicProperty property(JsonNode p, String name, String propType, List<String> sub) {
        DynamicProperty prop;
        if (propType.equals("pk")) {
            PKFieldProp pk = new PKFieldProp();
            pk.setDbType(p.path("dbType").asInt());
            prop = pk;
        } else if (propType.equals("basedata") || propType.equals("org")) {
            BasedataProp basedata = propType.equals("org") ? new OrgProp() : new BasedataProp();
            String base = p.path("baseEntity").asText();
            basedata.setBaseEntityId(base);
            basedata.setOrgFunc(p.path("orgFunc").asText(null));
            if (p.has("viewScheme")) {
                ((OrgProp) basedata).setOrgViewScheme(new OrgViewScheme(p.get("viewScheme").asText()));
            }
            if (sub == null && p.has("fields")) {
                sub = MAPPER.convertValue(p.get("fields"), new TypeReference<List<String>>() { });
            }
            if (sub != null) {
                basedata.setComplexType(getSubDataEntityType(base, sub));
            }
            prop = basedata;
        } else if (propType.equals("entry")) {
            EntryProp entry = new EntryProp();
            entry.setItemType(build(p, "entry", sub));
            prop = entry;
        } else {
            prop = new FieldProp();
        }
        prop.setName(name);
        prop.setDisplayName(text(p.get("displayName")));
        return prop;
    }

    private static LocaleString text(JsonNode node) {
        return node == null ? null : new LocaleString(node.asText());
    }
}
