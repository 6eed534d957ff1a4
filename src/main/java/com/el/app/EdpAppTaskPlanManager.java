/*
 * Registers one scheduled plan with the inherited TaskPlanManager and has it start with the
 * context. The plan names its job by class name and cron. beanFactoryDelegate turns that name back
 * into an object, and run logs the count that the mapper's clean call returns.
 */
package com.el.app;

import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.sts.spi.java.BeanFactoryDelegate;
import com.el.edp.sts.spi.java.TaskPlan;
import com.el.edp.sts.spi.java.TaskPlanManager;

import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The start's task plans: one plan removes expired password reset requests on the cron
 * app.sts.password-reset-clean (default hourly); the plans start with the context.
 */
@Component
public class EdpAppTaskPlanManager extends TaskPlanManager {

    public static final String PASSWORD_RESET_CLEAN = "iam.password-reset.clean";

    @Value("${app.sts.password-reset-clean:0 0 * * * *}")
    private String passwordResetCleanCron;

    @Override
    protected BeanFactoryDelegate beanFactoryDelegate() {
        // createBean instantiates and autowires a new object on each call, which fills the
        // @Autowired mapper of PasswordResetCleaner though it is not a component; a name that
        // cannot be loaded fails in Class.forName.
        return (clazz, beanFactory) -> beanFactory.createBean(Class.forName(clazz));
    }

    @Override
    protected Set<TaskPlan> taskPlans() {
        final Set<TaskPlan> plans = new HashSet<>();
        plans.add(TaskPlan.of(PASSWORD_RESET_CLEAN, PasswordResetCleaner.class.getName(), passwordResetCleanCron));
        return plans;
    }

    @Override
    protected boolean autoStart() {
        return true;
    }

    @Slf4j
    public static class PasswordResetCleaner implements Runnable {

        @Autowired
        private EdpIamPasswordResetMapper passwordResetMapper;

        @Override
        public void run() {
            log.info("[EDP-STS] expired password resets removed: {}", passwordResetMapper.cleanPasswordReset());
        }
    }
}
