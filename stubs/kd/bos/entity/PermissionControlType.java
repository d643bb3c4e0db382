// Stand-in for the platform's permission control settings of an entity: dimension and its data fields.
package kd.bos.entity;

public class PermissionControlType {
    private final String dimension;
    private final String dataDimensionField;
    private final String dataAssistDimensionField;

    public PermissionControlType(String dimension, String dataDimensionField, String dataAssistDimensionField) {
        this.dimension = dimension;
        this.dataDimensionField = dataDimensionField;
        this.dataAssistDimensionField = dataAssistDimensionField;
    }

    public String getDimension() {
        return dimension;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public String getDataAssistDimensionField() {
        return dataAssistDimensionField;
    }
}
