/*
 * Declares fourteen handlers for Spread client events; each receives a SpreadEvent holding the
 * control and the posted data, and returns nothing.
 */
package kd.bos.form.spread.event;

/**
 * Handlers of the client events of a Spread control.
 */
public interface ISpreadAction {
    void deleteRows(SpreadEvent e);

    void deleteColumns(SpreadEvent e);

    void addRows(SpreadEvent e);

    void addColumns(SpreadEvent e);

    void selectedSpread(SpreadEvent e);

    void askExecute(SpreadEvent e);

    void cellIsLocked(SpreadEvent e);

    void f7Click(SpreadEvent e);

    void showFormulaPanel(SpreadEvent e);

    void updateFormula(SpreadEvent e);

    void getLookupData(SpreadEvent e);

    void setItemByIdFromClient(SpreadEvent e);

    void updateCellValue(SpreadEvent e);

    void invokePluginMethod(SpreadEvent e);
}
