// Stand-in for the entity module's bill parameters: the overall switches of a bill.
package kd.bos.entity.param;

public class BillParam {
    private final OverallParam overallParam = new OverallParam();

    public OverallParam getOverallParam() {
        return overallParam;
    }
}
