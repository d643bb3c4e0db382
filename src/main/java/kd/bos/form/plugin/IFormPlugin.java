/*
 * Declares the four operation events a form plugin can receive; each has an empty default body, so
 * an implementation overrides only those it handles.
 */
package kd.bos.form.plugin;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;

/**
 * A form plugin: it overrides the events it handles.
 */
public interface IFormPlugin {
    default void initializeOperateOption(InitOperateOptionEventArgs e) {
    }

    default void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    default void beforeDoCheckDataPermission(BeforeDoCheckDataPermissionArgs e) {
    }
}
