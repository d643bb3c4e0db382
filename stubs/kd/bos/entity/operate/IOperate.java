// Stand-in for the platform's operation interface: an operation is set up from its op meta.
package kd.bos.entity.operate;

import java.util.Map;

public interface IOperate {
    void initialize(Map<String, Object> opMeta);
}
