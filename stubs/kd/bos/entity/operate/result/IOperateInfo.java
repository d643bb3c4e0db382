// Stand-in for the entity module's operation message: one error or validation message of a record.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();

    Object getPkValue();
}
