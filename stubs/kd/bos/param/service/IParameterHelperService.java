// Stand-in for the parameter module's helper service interface.
package kd.bos.param.service;

public interface IParameterHelperService {
    long getParamRootOrgId();
}
