/*
 * Builds a task object from a class name using the given Spring bean factory.
 */
package com.el.edp.sts.spi.java;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

@FunctionalInterface
public interface BeanFactoryDelegate {

    Object createBean(String beanClazzName, AutowireCapableBeanFactory beanFactory) throws Exception;

}
