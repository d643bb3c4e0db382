package kd.bos.form.operate.webapi;

/**
 * The web api metadata of a form operation.
 */
public class AbstractOperateWebApi {
}
