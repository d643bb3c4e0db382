// Stand-in for the bill module's view type: marks a view that shows one bill.
package kd.bos.bill;

public interface IBillView {
}
