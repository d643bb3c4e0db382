// Stand-in for the platform's service-module locator: hands on to ServiceFactory's one map of stand-ins.
package kd.bos.service;

public class ServiceSvcFactory {
    public static <T> T getService(Class<T> cls) {
        return ServiceFactory.getService(cls);
    }
}
