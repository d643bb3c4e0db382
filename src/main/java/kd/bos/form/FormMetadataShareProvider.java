package kd.bos.form;

/**
 * The provider chosen when share meta is on; created by class name. The meta database is the
 * store it shares.
 */
public class FormMetadataShareProvider extends FormMetadataProvide {
}
