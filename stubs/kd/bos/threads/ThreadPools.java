// Stand-in for the platform's thread pools: runs each task once on a shared pool of daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ThreadPools");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeOnce(String name, Runnable task) {
        POOL.execute(() -> {
            Thread.currentThread().setName("ThreadPools-" + name);
            task.run();
        });
    }
}
