/*
 * Deploys the subclass's task plans when the Spring context refreshes, then starts, stops and
 * disposes of them. On refresh it builds one shared scheduled executor, asks the delegate for a
 * task bean per plan and wraps each in a ScheduledTask, starting them all if autoStart is true. A
 * plan whose bean could not be made keeps no scheduled task, and every later call skips it.
 * destroy kills every plan and then shuts the executor down.
 */
package com.el.edp.sts.spi.java;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.support.TaskUtils;
import org.springframework.util.ErrorHandler;

@Slf4j
public abstract class TaskPlanManager implements DisposableBean, ApplicationListener<ContextRefreshedEvent> {

    private ScheduledExecutorService executor;
    private ErrorHandler errorHandler;
    /**
     * Stays empty until a refresh supplies plans, so the public start and stop methods do nothing
     * before then.
     */
    private Set<TaskPlan> taskPlans = Collections.emptySet();

    protected abstract BeanFactoryDelegate beanFactoryDelegate();

    protected abstract Set<TaskPlan> taskPlans();

    protected abstract boolean autoStart();

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // With an empty set nothing is deployed and taskPlans stays empty, so startAll, stopAll,
        // stop and start then do nothing.
        Set<TaskPlan> taskPlans = taskPlans();
        log.info("[EDP-STS] count of tasks in plan is {}", taskPlans.size());
        if (taskPlans.isEmpty()) {
            return;
        }

        this.taskPlans = taskPlans;
        this.deployPlans(event.getApplicationContext().getAutowireCapableBeanFactory());
    }

    private void deployPlans(AutowireCapableBeanFactory beanFactory) {
        int cpuCores = Runtime.getRuntime().availableProcessors();
        log.info("[EDP-STS] number of cores: {}", cpuCores);
        // Leaves one core free: 8 cores give a pool of 7 threads, while 1 or 2 cores give a single
        // thread.
        executor = cpuCores > 2 ? Executors.newScheduledThreadPool(cpuCores - 1) : Executors.newSingleThreadScheduledExecutor();
        // For repeating tasks Spring's default handler logs and suppresses errors, so one failed
        // run does not end a plan's chain.
        errorHandler = TaskUtils.getDefaultErrorHandler(true);

        taskPlans.forEach(plan -> {
            try {
                // The bean must implement Runnable; a failed creation or cast is caught and
                // logged, and that plan stays without a scheduled task.
                plan.schedule((Runnable) this.beanFactoryDelegate().createBean(plan.getTaskClazz(), beanFactory), executor, errorHandler);
            } catch (Exception e) {
                log.error("[EDP-STS] Task class load failed: " + plan.getTaskClazz(), e);
            }
        });
        log.info("[EDP-STS] tasks are all deployed");

        if (this.autoStart()) {
            this.startAll();
            log.info("[EDP-STS] auto-scheduling is ON");
        } else {
            log.info("[EDP-STS] auto-scheduling is OFF");
        }
    }

    public void startAll() {
        taskPlans.forEach(plan -> {
            // plans whose task class failed to load have no scheduled task
            if (plan.getScheduledTask() != null) {
                plan.getScheduledTask().start();
            }
        });
        log.info("[EDP-STS] all taskPlans are scheduled.");
    }

    public void stopAll() {
        taskPlans.forEach(plan -> {
            if (plan.getScheduledTask() != null) {
                plan.getScheduledTask().stop();
            }
        });
        log.info("[EDP-STS] all taskPlans are stopping.");
    }

    public void stop(String planId) {
        // a plan whose task class failed to load has no scheduled task
        this.getPlan(planId).filter(plan -> plan.getScheduledTask() != null).ifPresent(plan -> {
            plan.getScheduledTask().stop();
            log.info("[EDP-STS] plan({}) are stopping.", planId);
        });
    }

    public void start(String planId) {
        this.getPlan(planId).filter(plan -> plan.getScheduledTask() != null).ifPresent(plan -> {
            plan.getScheduledTask().start();
            log.info("[EDP-STS] plan({}) are scheduled.", planId);
        });
    }

    /**
     * Plans are equal by planId, so the set holds at most one match; an unknown id gives an empty
     * result and the caller does nothing.
     */
    private Optional<TaskPlan> getPlan(String planId) {
        return this.taskPlans.stream()
                .filter(p -> p.getPlanId().equals(planId))
                .findFirst();
    }

    @Override
    public void destroy() throws Exception {
        // nothing was deployed when there were no plans
        if (executor == null) {
            return;
        }
        // Killing first interrupts running executions and cancels booked runs before the executor
        // is shut down.
        taskPlans.forEach(TaskPlan::kill);
        taskPlans.clear();
        log.info("[EDP-STS] all taskPlans are killed.");

        executor.shutdown();
        if (executor.isShutdown()) {
            log.info("[EDP-STS] task executor is stopped.");
        } else {
            executor.shutdownNow();
            log.info("[EDP-STS] task executor is terminated.");
        }
    }

}
