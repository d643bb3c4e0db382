package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * The root of a form's layout, holding its controls.
 */
public class FormRoot extends Control {
    private List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }
}
