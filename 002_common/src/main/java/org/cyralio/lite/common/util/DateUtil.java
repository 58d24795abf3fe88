package org.cyralio.lite.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>日期工具类，使用系统默认时区</p>
 */
public class DateUtil {

    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Date, a space or 'T', then HH:mm with optional seconds and fraction.
     */
    private static final DateTimeFormatter DATE_TIME_PARSER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd()
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .toFormatter();

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(long epochMillis) {
        return DATE_TIME_FORMATTER.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()));
    }

    /**
     * Accepts "yyyy-MM-dd" (start of day) and "yyyy-MM-dd HH:mm[:ss[.SSS]]" with a space or 'T'.
     * Blank input gives null; anything else throws DateTimeParseException.
     */
    public static LocalDateTime parse(String str) {
        if (StringUtils.isBlank(str)) return null;
        str = str.trim();
        return str.length() <= 10 ? LocalDate.parse(str).atStartOfDay() : LocalDateTime.parse(str, DATE_TIME_PARSER);
    }

    public static LocalDate parseAsLocalDate(String str) {
        LocalDateTime time = parse(str);
        return time == null ? null : time.toLocalDate();
    }

    public static Date parseAsDate(String str) {
        LocalDateTime time = parse(str);
        return time == null ? null : Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
