/*
 * Runs submitted tasks on one lazily created, process-wide cached thread pool, which starts
 * threads on demand and reuses idle ones.
 */
package app.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedExecutor implements Executor {

    public volatile static CachedExecutor instance;

    public final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static CachedExecutor getInstance() {
        // Double-checked locking; volatile makes the fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (CachedExecutor.class) {
                if (instance == null) {
                    instance = new CachedExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        threadPool.execute(command);
    }
}
