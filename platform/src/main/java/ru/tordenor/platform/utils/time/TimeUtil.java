package ru.tordenor.platform.utils.time;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Time conversions. Calendar dates and wall-clock times are read in the JVM's default zone
 * ({@link ZoneId#systemDefault()}), the zone the programs run in.
 * <p>
 * The {@code toDateFrom...} methods make the JDBC values that the data grid's map stores write (timestamp, date,
 * time columns); the {@code ...FromSql} methods read them back. Every conversion gives null for null.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /** Instant → JDBC timestamp (same moment). */
    public static Timestamp toDateFromInstant(Instant instant) {
        return instant == null ? null : Timestamp.from(instant);
    }

    /** LocalDate → JDBC date (same calendar date). */
    public static Date toDateFromLocalDate(LocalDate date) {
        return date == null ? null : Date.valueOf(date);
    }

    /** LocalTime → JDBC time (same wall-clock time, to the second). */
    public static Time toDateFromLocalTime(LocalTime time) {
        return time == null ? null : Time.valueOf(time);
    }

    /** JDBC timestamp → Instant; inverse of {@link #toDateFromInstant(Instant)}. */
    public static Instant instantFromSql(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toInstant();
    }

    /** JDBC date → LocalDate; inverse of {@link #toDateFromLocalDate(LocalDate)}. */
    public static LocalDate localDateFromSql(Date date) {
        return date == null ? null : date.toLocalDate();
    }

    /** JDBC time → LocalTime; inverse of {@link #toDateFromLocalTime(LocalTime)}. */
    public static LocalTime localTimeFromSql(Time time) {
        return time == null ? null : time.toLocalTime();
    }

    /** The calendar date of the instant in the default zone. */
    public static LocalDate toLocalDate(Instant instant) {
        return instant == null ? null : LocalDate.ofInstant(instant, zone());
    }

    /** The date and wall-clock time of the instant in the default zone. */
    public static LocalDateTime toDateTime(Instant instant) {
        return instant == null ? null : LocalDateTime.ofInstant(instant, zone());
    }

    /** The start (00:00) of the date in the default zone. */
    public static Instant localDateToInstant(LocalDate date) {
        return date == null ? null : date.atStartOfDay(zone()).toInstant();
    }

    /** The date and time read in the default zone. */
    public static Instant localDateTimeToInstant(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.atZone(zone()).toInstant();
    }

    /** The start (00:00, default zone) of the day that holds the instant. */
    public static Instant startOfDay(Instant instant) {
        return instant == null ? null : localDateToInstant(toLocalDate(instant));
    }

    /** The start (00:00, default zone) of today. */
    public static Instant today() {
        return localDateToInstant(LocalDate.now(zone()));
    }

    /** The instant moved by the given number of microseconds; a null number leaves it as it is. */
    public static Instant instPlusMicros(Instant instant, Long micros) {
        if (instant == null) {
            return null;
        }
        return micros == null ? instant : instant.plus(micros, ChronoUnit.MICROS);
    }

    /**
     * Parses a date-and-time text without zone (e.g. "05.03.2024 10:15:30:123" with pattern
     * "dd.MM.yyyy HH:mm:ss:SSS") as a wall-clock time in the default zone.
     */
    public static Instant parseInstantDateAndTime(String text, DateTimeFormatter formatter) {
        if (text == null) {
            return null;
        }
        return localDateTimeToInstant(LocalDateTime.parse(text.trim(), formatter));
    }

    /** Formats the instant as its wall-clock time in the default zone (or the formatter's own zone, if it has one). */
    public static String formatInstant(Instant instant, DateTimeFormatter formatter) {
        if (instant == null) {
            return null;
        }
        ZoneId formatZone = formatter.getZone() != null ? formatter.getZone() : zone();
        return formatter.format(instant.atZone(formatZone));
    }
}
