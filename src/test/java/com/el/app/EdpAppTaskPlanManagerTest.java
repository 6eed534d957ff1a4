/*
 * Boots the application with the password-reset-clean cron set to every second. It inserts one
 * live and one expired reset row under this instance's user id and waits until only the live one
 * is left. Then it checks that stop, stopAll and destroy each leave a newly expired row in place,
 * while start and startAll bring the cleaning back. Two more tests deploy managers of chosen plans
 * and expect start and stop calls on empty or unloadable plans to return without throwing.
 */
package com.el.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.sts.spi.java.TaskPlan;
import com.el.edp.sts.spi.java.TaskPlanManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.context.TestPropertySource;

/**
 * The start's task plan on a cron of every second: it removes expired password resets.
 */
@TestPropertySource(properties = "app.sts.password-reset-clean=* * * * * *")
public class EdpAppTaskPlanManagerTest extends EdpAppTests {

    @Autowired
    private EdpAppTaskPlanManager plans;

    @Autowired
    private ApplicationContext context;

    /**
     * nanoTime serves as a user id unlikely to match any other row, so the counts and the cleanup
     * touch only this test's rows.
     */
    private final long user = System.nanoTime();

    private void insertReset(String expireTime) {
        // expireTime is a SQL expression pasted into the statement, e.g. "current_timestamp +
        // interval 1 hour"; only the user id is bound.
        jdbc.update("insert into PS_IAM_PWD_RESET (USER_ID, PASSWORD, SALT, EXPIRE_TIME) values (?, 'x', 'x', "
            + expireTime + ")", user);
    }

    private int resets() {
        return jdbc.queryForObject("select count(*) from PS_IAM_PWD_RESET where USER_ID = ?", Integer.class, user);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 50 times with 100 ms pauses, about five seconds in all, then asserts once
        // more so a timeout fails the test.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    private void expiredResetStays() throws InterruptedException {
        insertReset("current_timestamp - interval 1 hour");
        // 2.5 seconds span at least two ticks of the every-second cron. A running plan would have
        // deleted the expired row by then, so a count of 2 (the live row plus the new expired one)
        // proves the plan is idle.
        Thread.sleep(2500);
        assertThat(resets()).isEqualTo(2);
    }

    @Test
    public void planRemovesExpiredResetsOnItsCronAndStopsAndStarts() throws Exception {
        try {
            insertReset("current_timestamp + interval 1 hour");
            insertReset("current_timestamp - interval 1 hour");
            // After one cleaning run, the row expiring in an hour is the one left.
            await(() -> resets() == 1);

            plans.stop(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
            expiredResetStays();
            plans.start(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
            await(() -> resets() == 1);

            plans.stopAll();
            expiredResetStays();
            plans.startAll();
            await(() -> resets() == 1);

            // Nothing restarts the plans after destroy, so the last check only expects the expired
            // row to stay.
            plans.destroy();
            expiredResetStays();
        } finally {
            // Runs whatever assertion failed, removing the live row and any expired row left
            // behind.
            jdbc.update("delete from PS_IAM_PWD_RESET where USER_ID = ?", user);
        }
    }

    /**
     * A manager of the given plans, deployed on the application's refresh as the start's own is.
     */
    private TaskPlanManager deployed(TaskPlan... given) {
        // The anonymous subclass overrides taskPlans, so the manager deploys only the given plans,
        // with duplicates removed by the HashSet.
        final TaskPlanManager manager = new EdpAppTaskPlanManager() {
            @Override
            protected Set<TaskPlan> taskPlans() {
                return new HashSet<>(Arrays.asList(given));
            }
        };
        // Publishing the refresh event by hand deploys the plans just as the application context
        // does at startup.
        manager.onApplicationEvent(new ContextRefreshedEvent(context));
        return manager;
    }

    @Test
    public void aManagerWithoutPlansStartsAndStopsNothing() throws Exception {
        final TaskPlanManager manager = deployed();
        manager.startAll();
        // PASSWORD_RESET_CLEAN is not among this manager's plans, so stop and start get an unknown
        // name and must simply return.
        manager.stop(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
        manager.start(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
        manager.stopAll();
        manager.destroy();
    }

    @Test
    public void aPlanWhoseTaskClassFailedToLoadIsStoppedAndStartedAsNothing() throws Exception {
        // The task class does not exist, so loading it fails during deployment, yet the plan name
        // must still accept stop, start and destroy.
        final TaskPlanManager manager = deployed(TaskPlan.of("app.none", "com.el.app.NoSuchTask", "* * * * * *"));
        try {
            manager.stop("app.none");
            manager.start("app.none");
        } finally {
            manager.destroy();
        }
    }
}
