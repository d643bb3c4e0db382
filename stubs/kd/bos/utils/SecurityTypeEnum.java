// Stand-in for the platform's security log types.
package kd.bos.utils;

public enum SecurityTypeEnum {
    OVERPERMISSION
}
