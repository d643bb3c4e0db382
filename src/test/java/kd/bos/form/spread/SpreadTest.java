/*
 * Checks that each Spread client-event method reaches the ISpreadAction registered on the view
 * first, then the actions added with addSpreadAction, in order. Dynamic proxies record listener
 * and method names in calls and each event in events, so indexes in both lists line up. Other
 * tests cover how client maps become numbers in SpreadPostDataInfo and what a listener's exception
 * does to the rest.
 */
package kd.bos.form.spread;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.form.spread.event.SpreadEvent;
import kd.bos.mvc.form.FormView;

class SpreadTest {
    private final List<String> calls = new ArrayList<>();
    private final List<SpreadEvent> events = new ArrayList<>();
    private final List<Integer> rows = List.of(1, 2);

    private ISpreadAction recorder(String name) {
        // Every interface call lands here: it records name.method, takes the first argument as the
        // event and returns null.
        return (ISpreadAction) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISpreadAction.class},
                (p, m, a) -> {
                    calls.add(name + "." + m.getName());
                    events.add((SpreadEvent) a[0]);
                    return null;
                });
    }

    private Spread spread(ISpreadAction service) {
        FormView view = new FormView();
        view.addService(ISpreadAction.class, service);
        Spread spread = new Spread();
        spread.setView(view);
        return spread;
    }

    @Test
    void clientEventsReachViewServiceThenAddedActionsInOrder() {
        Spread spread = spread(recorder("view"));
        spread.addSpreadAction(recorder("a"));
        spread.addSpreadAction(recorder("b"));
        var params = new LinkedHashMap<String, Object>(Map.of("k", 1));
        var values = new LinkedHashMap<String, Object>(Map.of("values", List.of(), "si", "2"));
        // Fourteen calls, each reaching three listeners, give 42 events. Event n*3+k is call n as
        // seen by listener k (view, a, b).
        spread.deleteRows(rows);
        spread.deleteColumns(rows);
        spread.addRows(rows);
        spread.addColumns(rows);
        spread.entryRowClick(0);
        spread.askExecute(params);
        spread.cellIsLocked(params);
        spread.f7Click(params);
        spread.showFormulaPanel(params);
        spread.updateFormula(params);
        spread.getLookupData(params);
        spread.setItemByIdFromClient(List.of(7, "no", "name", 1, 2));
        spread.updateValue(values);
        spread.invokeAction(params);

        List<String> expected = new ArrayList<>();
        // Three handler names differ from the Spread methods: entryRowClick becomes
        // selectedSpread, updateValue becomes updateCellValue, and invokeAction becomes
        // invokePluginMethod.
        for (String h : ("deleteRows deleteColumns addRows addColumns selectedSpread askExecute cellIsLocked f7Click"
                + " showFormulaPanel updateFormula getLookupData setItemByIdFromClient updateCellValue invokePluginMethod").split(" ")) {
            for (String n : List.of("view", "a", "b")) {
                expected.add(n + "." + h);
            }
        }
        assertEquals(expected, calls);
        assertTrue(events.stream().allMatch(e -> e.getSource() == spread));
        assertSame(rows, events.get(0).getPostData().getInvokeListParams());
        // Indexes 9 and 12 are the view's addColumns and selectedSpread events, which share one
        // post data object.
        assertSame(events.get(9).getPostData(), events.get(12).getPostData());
        assertSame(params, events.get(15).getPostData().getInvokeParams());
        // Index 33 is the view's setItemByIdFromClient event: key c gives 2, the last element of
        // (7, no, name, 1, 2). Index 36 is updateCellValue, where text si 2 becomes sheet index 2.
        assertEquals(Integer.valueOf(2), events.get(33).getPostData().getInvokeParamValue("c"));
        assertEquals(2, events.get(36).getPostData().getSheetIndex());
        assertEquals(List.of(), events.get(36).getPostData().getValues());
    }

    @Test
    void postBackSelectionIsCarriedByEntryRowClick() {
        Spread spread = spread(recorder("view"));
        // Integer 1 and text 3 become startRow 1 and endRow 3. The Doubles 2.0 and 3.0 are not
        // taken, so startCol stays -1 like the absent endCol, and selRows is 1, 2.
        spread.postBack(Map.of("startRow", 1, "endRow", "3", "startCol", 2.0, "selRows", List.of(1, "2", 3.0)));
        SpreadPostDataInfo info = spread.getPostDataInfo();
        assertEquals(List.of(1, 3, -1, -1), List.of(info.getStartRow(), info.getEndRow(), info.getStartCol(), info.getEndCol()));
        assertEquals(List.of(1, 2), info.getSelRows());
        assertNull(info.getSelCols());
        // The next entryRowClick hands on the very object postBack filled.
        spread.entryRowClick(0);
        assertSame(info, events.get(0).getPostData());
    }

    @Test
    void caughtExceptionPassesOnOthersStopTheDispatch() {
        Spread spread = spread(null);
        spread.addSpreadAction(new SpreadActionAdapter(null) {
            public void addRows(SpreadEvent e) {
                e.getPostData().getInvokeParamValue("k");
            }

            // This exception escapes deleteRows, so b never gets that call. Whatever addRows does
            // with key k, b still received addRows.
            public void deleteRows(SpreadEvent e) {
                throw new IllegalStateException();
            }
        });
        spread.addSpreadAction(recorder("b"));
        spread.addRows(rows);
        assertThrows(IllegalStateException.class, () -> spread.deleteRows(rows));
        assertEquals(List.of("b.addRows"), calls);
    }

    @Test
    void convertMap2SpreadPostDataInfoFillsBean() {
        SpreadPostDataInfo bean = SpreadPostDataInfo.convertMap2SpreadPostDataInfo(
                Map.of("startRow", "4", "selRows", Arrays.asList("5", null, 6)));
        assertEquals(4, bean.getStartRow());
        assertEquals(List.of(5, 6), bean.getSelRows());
    }

    @Test
    void nonNumericTextThrows() {
        // Text that is not a number throws NumberFormatException rather than being skipped, in a
        // single field, a selection list or the si sheet index.
        assertThrows(NumberFormatException.class, () -> SpreadPostDataInfo.postBack(Map.of("endCol", "x")));
        assertThrows(NumberFormatException.class, () -> SpreadPostDataInfo.postBack(Map.of("selCols", List.of("x"))));
        var si = new LinkedHashMap<String, Object>(Map.of("si", "x"));
        assertThrows(NumberFormatException.class, () -> new SpreadPostDataInfo().setValues(si));
    }
}
