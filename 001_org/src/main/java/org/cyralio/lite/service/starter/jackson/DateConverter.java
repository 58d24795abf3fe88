/*
 * Spring Converter that turns a request string into a java.util.Date, leaving format handling and
 * failures to DateUtil.parseAsDate.
 */
package org.cyralio.lite.service.starter.jackson;

import java.util.Date;

import org.springframework.core.convert.converter.Converter;
import org.cyralio.lite.common.util.DateUtil;

/**
 * 日期转换器
 *
 */
public class DateConverter implements Converter<String, Date> {

    @Override
    public Date convert(String source) {
        return DateUtil.parseAsDate(source);
    }
}
