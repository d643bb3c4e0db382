// Stand-in for the platform's service locator: maps each service interface to its in-memory stand-in.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.metadata.LocalMetadataService;
import kd.bos.service.metadata.MetadataService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(MetadataService.class, new LocalMetadataService());
    }

    public static <T> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }
}
