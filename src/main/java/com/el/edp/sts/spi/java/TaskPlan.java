/*
 * Describes one cron-driven task plan, named by planId, and wraps its task bean in a
 * ScheduledTask. schedule only builds the ScheduledTask; nothing runs until its start is called.
 * Plans are equal by planId alone, so a set keeps one plan per id.
 */
package com.el.edp.sts.spi.java;

import java.util.concurrent.ScheduledExecutorService;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.support.CronTrigger;
import org.springframework.util.ErrorHandler;

@Data
@Slf4j
@ToString
@EqualsAndHashCode(of = "planId")
@RequiredArgsConstructor(staticName = "of")
public class TaskPlan {

    @NonNull
    private String planId;

    @NonNull
    private String taskClazz;

    @NonNull
    private String cronPlan;

    private volatile ScheduledTask scheduledTask;

    public void schedule(Runnable taskBean, ScheduledExecutorService executor, ErrorHandler errorHandler) {
        scheduledTask = new ScheduledTask(taskBean, new CronTrigger(this.cronPlan), executor, errorHandler);
        log.info("[EDP-STS] plan is scheduled: {}", this.planId);
    }

    /**
     * Interrupts a running execution and drops the task, so later starts find nothing to start.
     */
    void kill() {
        if (this.scheduledTask != null) {
            this.scheduledTask.kill();
            this.scheduledTask = null;
        }
    }

}
