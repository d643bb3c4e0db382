// Stand-in for the platform's service-module locator: maps each service interface to its in-memory stand-in.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.param.service.IParameterHelperService;
import kd.bos.param.service.ParameterHelperServiceImpl;

public class ServiceSvcFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IParameterHelperService.class, new ParameterHelperServiceImpl());
    }

    public static <T> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }
}
