// Part of the host stand-in (stubs/): the stand-in's BukkitScheduler: sync tasks run on tick(), async ones on daemon threads.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private static final long ASYNC_WAIT_MILLIS = 5_000L;

    private final AtomicInteger nextId = new AtomicInteger();
    private final AtomicInteger threadCount = new AtomicInteger();
    /** Sync tasks in id order, which is also the order they run in within one tick. */
    private final Map<Integer, Task> syncTasks = new LinkedHashMap<>();
    private final Map<Integer, Task> asyncTasks = new ConcurrentHashMap<>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "standin-async-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        private final int id = nextId.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private long nextRun;
        private long period;
        private FutureTask<Void> future;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable runnable) {
            this.owner = owner;
            this.runnable = runnable;
        }

        private void runLogged() {
            try {
                runnable.run();
            } catch (Throwable throwable) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", throwable);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable);
        task.nextRun = currentTick + Math.max(1L, delay);
        task.period = period;
        syncTasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1L, period));
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable);
        task.future = new FutureTask<>(() -> {
            try {
                task.runLogged();
            } finally {
                asyncTasks.remove(task.id);
            }
        }, null);
        asyncTasks.put(task.id, task);
        // The async task goes to a pool thread at once, with no tick needed, whereas the server's
        // scheduler starts async tasks only from its own tick loop.
        asyncExecutor.execute(task.future);
        return task;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task;
        synchronized (this) {
            task = syncTasks.remove(taskId);
        }
        if (task == null) {
            task = asyncTasks.remove(taskId);
            if (task != null) {
                task.future.cancel(false);
            }
        }
        if (task != null) {
            task.cancelled = true;
        }
    }

    public void cancelTasks(Plugin plugin) {
        List<Integer> ids = new ArrayList<>();
        synchronized (this) {
            syncTasks.values().stream().filter(task -> task.owner == plugin).forEach(task -> ids.add(task.id));
        }
        asyncTasks.values().stream().filter(task -> task.owner == plugin).forEach(task -> ids.add(task.id));
        ids.forEach(this::cancelTask);
    }

    @Override
    public synchronized boolean isQueued(int taskId) {
        return syncTasks.containsKey(taskId) || asyncTasks.containsKey(taskId);
    }

    /** Advances one tick and runs the sync tasks due by then; tasks they schedule wait for a later tick. */
    void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (this) {
            // Time moves only when tick() is called, and due sync tasks run on the calling thread,
            // whereas a real server ticks by itself on its main thread about twenty times a
            // second.
            tick = ++currentTick;
            for (Task task : syncTasks.values()) {
                if (task.nextRun <= tick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            task.runLogged();
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = tick + task.period;
                } else {
                    syncTasks.remove(task.id);
                }
            }
        }
    }

    /** Waits, at most a few seconds in all, until no async task is pending or running. */
    void awaitAsyncTasks() {
        long deadline = System.currentTimeMillis() + ASYNC_WAIT_MILLIS;
        while (!asyncTasks.isEmpty()) {
            for (Task task : List.copyOf(asyncTasks.values())) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    task.future.get(left, TimeUnit.MILLISECONDS);
                } catch (TimeoutException exception) {
                    return;
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception exception) {
                    // Cancelled or failed: it is finished either way.
                }
            }
        }
    }

    /** Drops every task and ends the async threads. */
    void shutdown() {
        synchronized (this) {
            syncTasks.values().forEach(task -> task.cancelled = true);
            syncTasks.clear();
        }
        asyncExecutor.shutdownNow();
        try {
            asyncExecutor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        asyncTasks.clear();
    }
}
