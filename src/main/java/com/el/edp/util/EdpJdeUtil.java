/*
 * Converts between java.time values and integers where a date is (year − 1900) × 1000 + day of
 * year and a time is the digits HHMMSS. Null or zero integers read back as null. SQL_JD and SQL_JT
 * build the same numbers from the database clock.
 */
package com.el.edp.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.springframework.data.util.Pair;

public abstract class EdpJdeUtil {

  /**
   * 'yyddd' has only a two-digit year, so adding 100000 gives the 1YYDDD form for years 2000–2099;
   * e.g. day 45 of 2024 is 100000 + 24045 = 124045.
   */
  public static final String SQL_JD = "(100000 + TO_CHAR(SYSDATE, 'yyddd'))";

  public static final String SQL_JT = "(0 + TO_CHAR(SYSDATE, 'HH24MISS'))";

  public static Integer jd() {
    return toJdeDate(LocalDate.now());
  }

  public static Integer jt() {
    return toJdeTime(LocalTime.now());
  }

  public static Integer toJdeDate(final LocalDate d) {
    if (d == null) {
      return null;
    }
    // Example: 2024-02-14 is day 45, so (2024 − 1900) × 1000 + 45 = 124045.
    return (d.getYear() - JULIAN_YEAR) * 1000 + d.getDayOfYear();
  }

  private static final int JULIAN_YEAR = 1900;

  public static LocalDate fromJdeDate(final Integer jd) {
    if (jd == null || jd == 0) {
      return null;
    }
    // 124045 / 1000 = 124, plus 1900 gives 2024; 124045 % 1000 = 45.
    final int year = jd / 1000 + JULIAN_YEAR;
    final int dayOfYear = jd % 1000;
    return LocalDate.ofYearDay(year, dayOfYear);
  }

  public static Integer toJdeTime(final LocalTime t) {
    // Example: 13:05:09 gives 130509; there is no null check here, unlike toJdeDate.
    return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
  }

  public static LocalTime fromJdeTime(final Integer jt) {
    if (jt == null || jt == 0) {
      return null;
    }
    // 130509 / 10000 = 13, 130509 % 10000 / 100 = 5, 130509 % 100 = 9; midnight, stored as 0,
    // reads back as null.
    return LocalTime.of(jt / 10000, jt % 10000 / 100, jt % 100);
  }

  public static Pair<Integer, Integer> toJdeDateTime(final LocalDateTime dt) {
    return Pair.of(toJdeDate(dt.toLocalDate()), toJdeTime(dt.toLocalTime()));
  }

  public static LocalDateTime fromJdeDateTime(final Integer jd, final Integer jt) {
    if (jd == null || jd == 0) {
      return null;
    }
    if (jt == null || jt == 0) {
      // A missing or zero time is taken as midnight of that date.
      return LocalDateTime.of(fromJdeDate(jd), LocalTime.MIN);
    }
    return LocalDateTime.of(fromJdeDate(jd), fromJdeTime(jt));
  }

}
