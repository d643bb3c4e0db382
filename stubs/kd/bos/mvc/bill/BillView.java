// Stand-in for the host's bill view (the form runtime is not rebuilt): a form view showing one bill.
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
}
