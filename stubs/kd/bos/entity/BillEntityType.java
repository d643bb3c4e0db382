// Stand-in for the platform's bill entity type: a main entity with a bill-number field.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BillEntityType extends MainEntityType {
    private String billNo;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public IDataEntityProperty getProperty(String name) {
        return findProperty(name);
    }
}
