/*
 * Tests OrgFullNameService, which decides from an org record's loaded fields whether full names or
 * long numbers must be read again, fills the shared OrgProp with the reloaded orgs, and resets it.
 * Every test uses one OrgProp based on bos_org. The service writes its results (function id, view
 * number, loaded orgs, reload flag) back into that prop, so the assertions read the prop.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.OrgViewScheme;

class OrgFullNameServiceTest {
    private final OrgProp prop = new OrgProp();
    private final OrgFullNameService service = new OrgFullNameService(prop);

    OrgFullNameServiceTest() {
        prop.setBaseEntityId("bos_org");
    }

    /**
     * With no field names the record uses the full bos_org type; otherwise it uses a sub-type with
     * only the listed fields, where dotted names such as view.number reach into the view.
     */
    private static DynamicObject org(String... fields) {
        DynamicObject org = new DynamicObject(fields.length == 0 ? EntityMetadataCache.getDataEntityType("bos_org")
                : EntityMetadataCache.getSubDataEntityType("bos_org", List.of(fields)));
        org.set("id", 1L);
        return org;
    }

    private boolean needs(String displayProp, String... fields) {
        return service.isNeedReLoadOrgData(org(fields), displayProp);
    }

    /**
     * Saves orgs 1 to 3 with distinct names and full names, all referencing one view record, id 9
     * and number v1.
     */
    private static void saveOrgs() {
        MainEntityType type = EntityMetadataCache.getDataEntityType("bos_org");
        DynamicObject view = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_org_view"));
        view.set("id", 9L);
        view.set("number", "v1");
        for (long id = 1; id <= 3; id++) {
            DynamicObject org = new DynamicObject(type);
            org.set("id", id);
            org.set("name", "Org " + id);
            org.set("fullname", "Full " + id);
            org.set("view", view);
            BusinessDataWriter.save(type, new Object[] {org});
        }
    }

    @Test
    void falseForOtherDisplayPropOrNonOrgType() {
        // name does not call for a reload, and a type not named bos_org gives false; neither case
        // sets a function id.
        assertFalse(needs("name"));
        BasedataEntityType other = new BasedataEntityType();
        other.setName("bd_customer");
        assertFalse(service.isNeedReLoadOrgData(new DynamicObject(other), "longnumber"));
        assertNull(prop.getOrgFuncId());
    }

    @Test
    void trueWhenAskedFieldOrViewIsMissing() {
        // org.LongNumber counts as a request for longnumber. Each record here lacks either the
        // requested field or the view's id, so a reload is needed and the function id 15 is filled
        // in.
        assertTrue(needs("org.LongNumber", "id", "fullname", "view.number"));
        assertTrue(needs("fullname", "id", "longnumber", "view.number"));
        assertTrue(needs("fullname", "id", "fullname"));
        assertEquals("15", prop.getOrgFuncId());
    }

    @Test
    void viewFieldsSchemeAndFunctionDecide() {
        // Full name plus the view's id and number is enough by default and for bos_adminorg. Once
        // function 03 is chosen, this partial record needs a reload while a full-type record does
        // not.
        String[] partialView = {"id", "fullname", "view.id", "view.number"};
        assertFalse(needs("fullname", partialView));
        prop.setBaseEntityId("bos_adminorg");
        assertFalse(needs("fullname", partialView));
        assertEquals("01", prop.getOrgFuncId());
        prop.setOrgFunc("03");
        assertFalse(needs("fullname"));
        assertTrue(needs("fullname", partialView));
        assertEquals("03", prop.getOrgFuncId());

        // A bos_org type whose view property points at an unknown entity gives false rather than
        // an error.
        BasedataEntityType noViewType = new BasedataEntityType();
        noViewType.setName("bos_org");
        FieldProp fullname = new FieldProp();
        fullname.setName("fullname");
        BasedataProp view = new BasedataProp();
        view.setName("view");
        view.setBaseEntityId("no_such_entity");
        noViewType.getProperties().addAll(List.of(fullname, view));
        assertFalse(service.isNeedReLoadOrgData(new DynamicObject(noViewType), "fullname"));

        // With a view scheme set, its number becomes the prop's view number, and the partial
        // record is again enough.
        prop.setOrgViewScheme(new OrgViewScheme("v1"));
        assertFalse(needs("fullname", partialView));
        assertEquals("v1", prop.getViewNumber());
    }

    @Test
    void preLoadReadsTheOrgThroughTheListedFields() {
        saveOrgs();
        // Only the id of the given record is used. Org 1 is read through a field list that
        // includes fullname and the view's number but not name, so the loaded type has no name
        // property.
        service.preLoadOrgData(org("id", "number"), "fullname");
        assertTrue(prop.isNeedReLoad());
        assertEquals(Set.of(1L), prop.getOrgDatas().keySet());
        DynamicObject loaded = prop.getOrgDatas().get(1L);
        assertEquals("Full 1", loaded.getString("fullname"));
        assertEquals("v1", ((DynamicObject) loaded.get("view")).getString("number"));
        assertNull(loaded.getDataEntityType().findProperty("name"));
    }

    @Test
    void emptyOrgFieldLoadsNothing() {
        // A null org loads nothing and clears the reload flag, but the function id and the
        // scheme's view number are still worked out.
        prop.setOrgViewScheme(new OrgViewScheme("v1"));
        prop.setNeedReLoad(true);
        service.preLoadOrgData(null, "fullname");
        assertFalse(prop.isNeedReLoad());
        assertNull(prop.getOrgDatas());
        assertEquals("15", prop.getOrgFuncId());
        assertEquals("v1", prop.getViewNumber());
    }

    @Test
    void reLoadThenReset() {
        saveOrgs();
        // The loaded map is keyed by the ids given. Reset empties the map, clears the flag, and
        // sets the view number and function id to empty strings rather than null.
        service.reLoadOrgData(List.of(1L, 3L));
        assertEquals(Set.of(1L, 3L), prop.getOrgDatas().keySet());
        prop.setViewNumber("v1");
        service.resetOrgDatas();
        assertTrue(prop.getOrgDatas().isEmpty());
        assertFalse(prop.isNeedReLoad());
        assertEquals("", prop.getViewNumber());
        assertEquals("", prop.getOrgFuncId());
    }
}
