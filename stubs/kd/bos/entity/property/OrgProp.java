// Stand-in for the platform's org property: a basedata property with an optional view scheme.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private OrgViewScheme orgViewScheme;

    public OrgViewScheme getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(OrgViewScheme orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }
}
