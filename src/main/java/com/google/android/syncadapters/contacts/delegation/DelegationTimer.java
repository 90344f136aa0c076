package com.google.android.syncadapters.contacts.delegation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Lightweight wrapper around a ScheduledExecutorService used to manage timeouts. */
public final class DelegationTimer {

    private static final String LOG_TAG = "DelegationTimer";

    // The single-threaded pool we talk to.
    private final ScheduledExecutorService mScheduler;

    // Helps enforcing thread-mutually exclusive access when updating the task.
    private final Object mTaskLock = new Object();

    // The active task, if any. Guarded by mTaskLock.
    private ScheduledFuture<?> mTask;

    public DelegationTimer() {
        // A single thread, so timer tasks never run concurrently with each other.
        mScheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Starts a new timer.
     *
     * <p>If one is already running, no new timer is created.
     *
     * @param task The task to run.
     * @param delay The delay, in units of unit.
     * @param unit The time unit.
     */
    public void start(final Runnable task, int delay, TimeUnit unit) {
        synchronized (mTaskLock) {
            // At most one pending task exists, so a start while one is pending is ignored. Callers
            // cancel() first to replace it.
            if (mTask == null) {
                Logger.v(LOG_TAG, "Scheduling task to run in %dms", unit.toMillis(delay));
                Runnable r =
                        new Runnable() {
                            @Override
                            public void run() {
                                // Allow for later Cancel()ation.
                                synchronized (mTaskLock) {
                                    // A cancel() that came while this waited for the lock has
                                    // interrupted it: mTask may be a newer task by now.
                                    if (Thread.interrupted()) {
                                        return;
                                    }
                                    // Cleared before the task runs, so the task may call cancel()
                                    // or start() on the same thread, since the lock is reentrant.
                                    mTask = null;
                                    // Runs holding mTaskLock. cancel() and start() on other
                                    // threads wait until the task returns.
                                    task.run();
                                }
                            }
                        };
                mTask = mScheduler.schedule(r, delay, unit);
            } else {
                Logger.wtf(LOG_TAG, "Busy, dodging start request");
            }
        }
    }

    /** Cancels the current task, if any. Force-removes it from the pool's queue. */
    public void cancel() {
        synchronized (mTaskLock) {
            if (mTask != null && !mTask.isDone()) {
                // Removes a task that has not started yet, so its Runnable never runs.
                mTask.cancel(true /* interrupt */);
                mTask = null;
                Logger.v(LOG_TAG, "Task has been unscheduled");
            }
        }
    }
}
