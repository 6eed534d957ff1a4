/*
 * Parses and formats java.time values with fixed numeric layouts: year-month-day, year-month,
 * hour:minute:second, hour:minute, and date plus clock joined by a space. It also converts dates
 * and instants across zones. Formatting methods turn an Instant into a local date-time in the
 * default zone read at class load, and most of them print "" for null. Parsing methods return null
 * for null input.
 */
package com.el.edp.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import javax.annotation.Nullable;

public abstract class EdpTimeUtil {

  /**
   * The year has no fixed width, and month and day need exactly two digits, so "2024-2-5" does not
   * parse.
   */
  private static final DateTimeFormatter DATE_FORMATTER = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.YEAR)
    .appendLiteral('-')
    .appendValue(ChronoField.MONTH_OF_YEAR, 2)
    .appendLiteral('-')
    .appendValue(ChronoField.DAY_OF_MONTH, 2)
    .toFormatter();

  private static final DateTimeFormatter DATE_YM_FORMATTER = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.YEAR)
    .appendLiteral('-')
    .appendValue(ChronoField.MONTH_OF_YEAR, 2)
    .toFormatter();

  private static final DateTimeFormatter CLOCK_FORMATTER = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.HOUR_OF_DAY, 2)
    .appendLiteral(':')
    .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
    .appendLiteral(':')
    .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
    .toFormatter();

  private static final DateTimeFormatter CLOCK_HM_FORMATTER = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.HOUR_OF_DAY, 2)
    .appendLiteral(':')
    .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
    .toFormatter();

  /**
   * Example output: "2024-02-14 13:05:09"; parsing needs this exact form.
   */
  private static final DateTimeFormatter TIME_FORMATTER = new DateTimeFormatterBuilder()
    .append(DATE_FORMATTER)
    .appendLiteral(' ')
    .append(CLOCK_FORMATTER)
    .toFormatter();

  public static LocalDate toLocalDate(final String localDate) {
    return localDate == null ? null : LocalDate.parse(localDate, DATE_FORMATTER);
  }

  public static LocalTime toLocalTime(final String localTime) {
    return localTime == null ? null : LocalTime.parse(localTime, CLOCK_FORMATTER);
  }

  public static LocalDateTime toLocalDateTime(final String localDateTime) {
    return localDateTime == null ? null : LocalDateTime.parse(localDateTime, TIME_FORMATTER);
  }

  /**
   * Read once when the class loads, so a later change of the JVM default zone has no effect here.
   */
  public static final ZoneId DEFAULT_ZONE_ID = ZoneId.systemDefault();

  public static LocalDateTime asLocalTime(final Instant instant) {
    return LocalDateTime.ofInstant(instant, DEFAULT_ZONE_ID);
  }

  public static String toLocalTimeString(@Nullable TemporalAccessor temporal) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // An Instant has no calendar fields for the formatter to read, which is why it is converted to
    // a local date-time first.
    return temporal == null ? "" : TIME_FORMATTER.format(temporal);
  }

  public static String toLocalDateString(@Nullable TemporalAccessor temporal) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : DATE_FORMATTER.format(temporal);
  }

  public static String toLocalYmString(@Nullable TemporalAccessor temporal) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : DATE_YM_FORMATTER.format(temporal);
  }

  public static String toLocalClockString(@Nullable TemporalAccessor temporal) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // The value needs time-of-day fields; a LocalDate makes the formatter throw DateTimeException.
    return temporal == null ? "" : CLOCK_FORMATTER.format(temporal);
  }

  public static String toLocalHourMinuteString(@Nullable TemporalAccessor temporal) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : CLOCK_HM_FORMATTER.format(temporal);
  }

  public static String toLocalTimeString(@Nullable TemporalAccessor temporal, final String pattern) {
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // The pattern is compiled again on every call.
    return DateTimeFormatter.ofPattern(pattern).format(temporal);
  }

  public static Instant instantOf(@Nullable final ZoneId base, @Nullable final LocalDate date) {
    if (base == null || date == null) {
      return null;
    } else {
      // Midnight in the given zone; e.g. 2024-02-14 in a +08:00 zone gives 2024-02-13T16:00:00Z.
      return date.atStartOfDay(base).toInstant();
    }
  }

  public static Instant instantOfUtc(@Nullable final LocalDate utcDate) {
    if (utcDate == null) {
      return null;
    } else {
      // Epoch day × 86400 seconds is midnight UTC; e.g. 1970-01-02 gives 86400 seconds.
      return Instant.ofEpochSecond(utcDate.toEpochDay() * ChronoUnit.DAYS.getDuration().getSeconds());
    }
  }

  public static Instant instantOfUtc(@Nullable final Date date) {
    if (date == null) {
      return null;
    } else {
      return Instant.ofEpochMilli(date.getTime());
    }
  }

  public static ZoneOffset offsetOf(final ZoneId zoneId) {
    if (zoneId == null) {
      return null;
    }
    // The offset is taken for the current moment, so in zones with daylight saving it follows the
    // present season.
    return zoneId.getRules().getOffset(Instant.now());
  }

  public static Instant alignZone(final Instant instant, final ZoneId zoneId) {

    if (instant == null || zoneId == null) {
      return null;
    }
    // The offset is read at the given instant, not at the midnight computed below.
    final ZoneOffset offset = zoneId.getRules().getOffset(instant);
    // Example: 2024-02-14T03:00Z in a +08:00 zone is 11:00 local on the 14th, truncated to 00:00
    // on the 14th.
    final LocalDateTime localDate = LocalDateTime.ofInstant(instant, zoneId).truncatedTo(ChronoUnit.DAYS);
    // With the offset above, that local midnight becomes 2024-02-13T16:00:00Z.
    return localDate.toInstant(offset);
  }
}
