/*
 * Sends each form event to every registered plugin. registerPlugin appends to a list, and each
 * fire method walks that list in insertion order, passing one shared args object, so a later
 * plugin sees whatever an earlier one set on it. Registering the same plugin twice makes it
 * receive every event twice.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;

/**
 * Holds a form's plugins and fires each event to each of them, in the order they were registered.
 */
public class FormViewPluginProxy {
    private final List<IFormPlugin> plugins = new ArrayList<>();

    public void registerPlugin(IFormPlugin plugin) {
        plugins.add(plugin);
    }

    public void fireInitOperateOption(InitOperateOptionEventArgs e) {
        plugins.forEach(p -> p.initializeOperateOption(e));
    }

    public void fireBeforeDoOperation(BeforeDoOperationEventArgs e) {
        plugins.forEach(p -> p.beforeDoOperation(e));
    }

    public void fireAfterDoOperation(AfterDoOperationEventArgs e) {
        plugins.forEach(p -> p.afterDoOperation(e));
    }

    public void fireBeforeCheckDataPermission(BeforeDoCheckDataPermissionArgs e) {
        plugins.forEach(p -> p.beforeDoCheckDataPermission(e));
    }
}
