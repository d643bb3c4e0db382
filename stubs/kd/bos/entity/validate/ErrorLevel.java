// Stand-in for the entity module's validation error levels.
package kd.bos.entity.validate;

public enum ErrorLevel {
    FatalError
}
