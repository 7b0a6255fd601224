// Stand-in for the vendor's com.ws.utils.TaskPool (not served by any registry): a shared pool that
// runs one-shot, delayed and cyclic tasks off the UI thread.
package com.ws.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPool {
    private static final TaskPool DEFAULT = new TaskPool();

    private final ScheduledExecutorService executor;
    private final Map<Runnable, ScheduledFuture<?>> cycTasks = new ConcurrentHashMap<>();

    private TaskPool() {
        ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(4, r -> {
            Thread t = new Thread(r, "TaskPool");
            t.setDaemon(true);
            return t;
        });
        e.setRemoveOnCancelPolicy(true);
        executor = e;
    }

    public static TaskPool DefTaskPool() {
        return DEFAULT;
    }

    public void PushTask(Runnable task) {
        executor.execute(guard(task));
    }

    public void PushTask(Runnable task, long delayMs) {
        executor.schedule(guard(task), delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs task every periodMs after delayMs; pushing the same task again restarts it. */
    public void PushCycTask(Runnable task, long periodMs, long delayMs) {
        CancelCycTask(task);
        cycTasks.put(task, executor.scheduleWithFixedDelay(guard(task), delayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    public void CancelCycTask(Runnable task) {
        ScheduledFuture<?> f = cycTasks.remove(task);
        if (f != null) f.cancel(false);
    }

    /** A task that throws must not end its cycle or kill the pool thread. */
    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                LogUtil.d("TaskPool", "task failed: " + t);
            }
        };
    }
}
