/*
 * Gives every ISpreadAction handler an empty body, so a subclass overrides only the Spread client
 * events it needs; any event it leaves alone is accepted and does nothing.
 */
package kd.bos.form.spread;

import kd.bos.form.IFormView;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.form.spread.event.SpreadEvent;

/**
 * An ISpreadAction whose handlers do nothing; subclasses override the events they handle.
 */
public class SpreadActionAdapter implements ISpreadAction {
    /** The view the handlers work on; may be null. */
    protected final IFormView view;

    /**
     * The view is stored as given, with no null check, and subclasses reach it through the
     * protected final field.
     */
    public SpreadActionAdapter(IFormView view) {
        this.view = view;
    }

    public void deleteRows(SpreadEvent e) {
    }

    public void deleteColumns(SpreadEvent e) {
    }

    public void addRows(SpreadEvent e) {
    }

    public void addColumns(SpreadEvent e) {
    }

    public void selectedSpread(SpreadEvent e) {
    }

    public void askExecute(SpreadEvent e) {
    }

    public void cellIsLocked(SpreadEvent e) {
    }

    public void f7Click(SpreadEvent e) {
    }

    public void showFormulaPanel(SpreadEvent e) {
    }

    public void updateFormula(SpreadEvent e) {
    }

    public void getLookupData(SpreadEvent e) {
    }

    public void setItemByIdFromClient(SpreadEvent e) {
    }

    public void updateCellValue(SpreadEvent e) {
    }

    public void invokePluginMethod(SpreadEvent e) {
    }
}
