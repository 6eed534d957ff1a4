/*
 * Runs a task over and over on a shared scheduled executor, one run at a time, with each next run
 * timed by a Spring trigger from the times of the run before. start books the first run; each run
 * records its scheduled, actual and completion times and then books the next run itself. The chain
 * goes on until the trigger returns null or stop or kill clears the future. Running and booking
 * share triggerContextMonitor, so the context and the next scheduled time are always updated
 * together.
 */
package com.el.edp.sts.spi.java;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.DelegatingErrorHandlingRunnable;
import org.springframework.scheduling.support.SimpleTriggerContext;
import org.springframework.util.ErrorHandler;

class ScheduledTask extends DelegatingErrorHandlingRunnable {

    private final Trigger trigger;
    private final ScheduledExecutorService executor;

    /**
     * Holds the last scheduled, actual and completion times that the trigger reads to work out the
     * next run.
     */
    private final SimpleTriggerContext triggerContext = new SimpleTriggerContext();
    private ScheduledFuture<?> currentFuture;
    private Date scheduledExecutionTime;
    private final Object triggerContextMonitor = new Object();

    ScheduledTask(Runnable task, Trigger trigger, ScheduledExecutorService executor, ErrorHandler errorHandler) {
        super(task, errorHandler);
        this.trigger = trigger;
        this.executor = executor;
    }

    @Override
    public void run() {
        Date actualExecutionTime = new Date();
        // The parent runs the wrapped task and passes any exception it throws to the error
        // handler.
        super.run();
        Date completionTime = new Date();
        synchronized (this.triggerContextMonitor) {
            this.triggerContext.update(this.scheduledExecutionTime, actualExecutionTime, completionTime);
            // A null or cancelled future means stop or kill ran, so the chain ends here instead
            // of rescheduling.
            if (currentFuture != null && !currentFuture.isCancelled()) {
                schedule();
            }
        }
    }

    private void schedule() {
        synchronized (this.triggerContextMonitor) {
            this.scheduledExecutionTime = this.trigger.nextExecutionTime(this.triggerContext);
            if (this.scheduledExecutionTime == null) {
                return;
            }
            // A time already past gives a negative delay, which the executor treats as run at
            // once.
            long initialDelay = this.scheduledExecutionTime.getTime() - System.currentTimeMillis();
            this.currentFuture = this.executor.schedule(this, initialDelay, TimeUnit.MILLISECONDS);
        }
    }

    public void start() {
        // Only the first call books a run; calling it again while a chain is active does nothing,
        // and after stop or kill it starts a new chain.
        if (this.currentFuture == null) {
            schedule();
        }
    }

    public void stop() {
        if (this.currentFuture != null) {
            // Lets a running execution finish; its own null check then stops the chain.
            this.currentFuture.cancel(false);
            this.currentFuture = null;
        }
    }

    public void kill() {
        if (this.currentFuture != null) {
            this.currentFuture.cancel(true);
            this.currentFuture = null;
        }
    }

}
