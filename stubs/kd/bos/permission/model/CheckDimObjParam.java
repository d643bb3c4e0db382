// Stand-in for the permission module's check item: one record with its dimension and assist dimension org.
package kd.bos.permission.model;

public class CheckDimObjParam {
    private Object id;
    private Long dimensionOrg;
    private Long assistDimensionOrg;

    public void setId(Object id) {
        this.id = id;
    }

    public Long getDimensionOrg() {
        return dimensionOrg;
    }

    public void setDimensionOrg(Long dimensionOrg) {
        this.dimensionOrg = dimensionOrg;
    }

    public void setAssistDimensionOrg(Long assistDimensionOrg) {
        this.assistDimensionOrg = assistDimensionOrg;
    }
}
