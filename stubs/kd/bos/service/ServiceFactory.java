// Stand-in for the platform's service locator: maps each service interface to its in-memory stand-in.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.devportal.api.BizAppService;
import kd.bos.devportal.api.BizAppServiceImpl;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.param.service.ParameterHelperServiceImpl;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.service.metadata.LocalMetadataService;
import kd.bos.service.metadata.MetadataService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(MetadataService.class, new LocalMetadataService());
        SERVICES.put(PermissionService.class, new PermissionServiceImpl());
        SERVICES.put(ILogService.class, new LogServiceImpl());
        SERVICES.put(BizAppService.class, new BizAppServiceImpl());
        SERVICES.put(IParameterHelperService.class, new ParameterHelperServiceImpl());
    }

    public static <T> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }
}
