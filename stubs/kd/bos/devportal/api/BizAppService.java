// Stand-in for the developer portal's app service interface.
package kd.bos.devportal.api;

public interface BizAppService {
    String getAppIdByFormNum(String formNum);
}
