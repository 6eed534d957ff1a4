package com.el.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * The start's task plan on a cron of every second: it removes expired password resets.
 */
@TestPropertySource(properties = "app.sts.password-reset-clean=* * * * * *")
public class EdpAppTaskPlanManagerTest extends EdpAppTests {

    @Autowired
    private EdpAppTaskPlanManager plans;


    private final long user = System.nanoTime();

    private void insertReset(String expireTime) {
        jdbc.update("insert into PS_IAM_PWD_RESET (USER_ID, PASSWORD, SALT, EXPIRE_TIME) values (?, 'x', 'x', "
            + expireTime + ")", user);
    }

    private int resets() {
        return jdbc.queryForObject("select count(*) from PS_IAM_PWD_RESET where USER_ID = ?", Integer.class, user);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    private void expiredResetStays() throws InterruptedException {
        insertReset("current_timestamp - interval 1 hour");
        Thread.sleep(2500);
        assertThat(resets()).isEqualTo(2);
    }

    @Test
    public void planRemovesExpiredResetsOnItsCronAndStopsAndStarts() throws Exception {
        try {
            insertReset("current_timestamp + interval 1 hour");
            insertReset("current_timestamp - interval 1 hour");
            await(() -> resets() == 1);

            plans.stop(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
            expiredResetStays();
            plans.start(EdpAppTaskPlanManager.PASSWORD_RESET_CLEAN);
            await(() -> resets() == 1);

            plans.stopAll();
            expiredResetStays();
            plans.startAll();
            await(() -> resets() == 1);

            plans.destroy();
            expiredResetStays();
        } finally {
            jdbc.update("delete from PS_IAM_PWD_RESET where USER_ID = ?", user);
        }
    }
}
