/*
 * Spring Converter that turns a request string into a LocalDate, leaving format handling and
 * failures to DateUtil.parseAsLocalDate.
 */
package org.cyralio.lite.service.starter.jackson;

import java.time.LocalDate;

import org.springframework.core.convert.converter.Converter;
import org.cyralio.lite.common.util.DateUtil;

/**
 * LocalDate转换器
 *
 */
public class LocalDateConverter implements Converter<String, LocalDate> {
    @Override
    public LocalDate convert(String source) {
        return DateUtil.parseAsLocalDate(source);
    }
}
