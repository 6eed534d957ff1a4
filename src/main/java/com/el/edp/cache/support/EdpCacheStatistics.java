/*
 * Adds a put count to Spring Boot's default cache statistics and exports it as the metric prefix +
 * "puts", only when a value was set; a null count leaves that metric out.
 */
package com.el.edp.cache.support;

import java.util.Collection;
import java.util.Optional;

import org.springframework.boot.actuate.cache.DefaultCacheStatistics;
import org.springframework.boot.actuate.metrics.Metric;

public class EdpCacheStatistics extends DefaultCacheStatistics {

  private Long puts;

  @Override
  public Collection<Metric<?>> toMetrics(String prefix) {
    Collection<Metric<?>> metrics = super.toMetrics(prefix);
    Optional.ofNullable(this.puts)
        .ifPresent(v -> metrics.add(new Metric<>(prefix + "puts", v)));
    return metrics;
  }

  public void setPuts(final Long puts) {
    this.puts = puts;
  }

}
