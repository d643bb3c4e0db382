// Stand-in for the platform's primary key property: a field with its database type (java.sql.Types).
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
    private int dbType;

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }
}
