package kd.bos.form.container;

import kd.bos.form.IFormView;

/**
 * A control that holds other controls, placed in a form view by the host.
 */
public class Container {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    /** Called by the host when it places the control in a view. */
    public void setView(IFormView view) {
        this.view = view;
    }

    /**
     * Receives the value the client posts back for this control. A plain container keeps none;
     * controls with client state override it.
     */
    public void postBack(Object value) {
    }
}
