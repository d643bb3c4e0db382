// Stand-in for the parameter module's helper service: the root org of parameters is the setting param.rootorg (default 1).
package kd.bos.param.service;

public class ParameterHelperServiceImpl implements IParameterHelperService {
    public long getParamRootOrgId() {
        return Long.getLong("param.rootorg", 1L);
    }
}
