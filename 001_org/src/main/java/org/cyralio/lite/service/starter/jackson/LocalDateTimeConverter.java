/*
 * Spring Converter that turns a request string into a LocalDateTime through DateUtil.parse, which
 * returns LocalDateTime directly.
 */
package org.cyralio.lite.service.starter.jackson;

import java.time.LocalDateTime;

import org.springframework.core.convert.converter.Converter;
import org.cyralio.lite.common.util.DateUtil;

/**
 * LocalDateTime转换器
 *
 */
public class LocalDateTimeConverter implements Converter<String, LocalDateTime> {
    @Override
    public LocalDateTime convert(String source) {
        return DateUtil.parse(source);
    }
}
