/*
 * Converts a bracketed, comma-separated pair of day strings into a Guava date range for Spring's
 * conversion service. convert splits the text at the comma, parses each side with the day pattern,
 * and maps the first and last characters to open or closed bound types through checkBoundType.
 */
package me.selrovex.support.spring;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Date;

import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * 编码字符串转Range<Date>.<br/>
 * 编码格式为:[左界,右界]
 * 其中左右界均为yyyy-MM-dd
 * 左边为"("或"[",表示左界开或闭
 * 右边为")"或"]",表示右界开或闭
 */
@Component
public class StringToRangeConverter implements Converter<String, Range<Date>> {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final char LEFT_OPEN_CHAR = '(';
    private static final char RIGHT_OPEN_CHAR = ')';
    private static final char RIGHT_CLOSE_CHAR = ']';
    private static final char LEFT_CLOSE_CHAR = '[';

    @Override
    public Range<Date> convert(final String source) {
        // Only the first comma splits the text, and text with no comma is rejected before any
        // parsing.
        final int indexOfComma = source.indexOf(',');
        if (indexOfComma < 0) {
            throw new WrongArgException("source", source);
        }
        // The start text begins at index 1, which skips the leading bracket at index 0.
        final DateTime startTime = DateUtil.parse(source.substring(1, indexOfComma).trim(), DATE_PATTERN);
        final DateTime endTime = DateUtil.parse(source.substring(indexOfComma + 1).trim(), DATE_PATTERN);
        final BoundType leftBoundType = checkBoundType(source.charAt(0), LEFT_OPEN_CHAR, LEFT_CLOSE_CHAR, source);
        final BoundType rightBoundType = checkBoundType(source.charAt(source.length() - 1), RIGHT_OPEN_CHAR, RIGHT_CLOSE_CHAR, source);
        // Guava throws IllegalArgumentException when the start is later than the end, or when both
        // bounds are open on the same day.
        return Range.range(startTime, leftBoundType, endTime, rightBoundType);
    }

    /**
     * Maps a bracket character to OPEN or CLOSED. Any other character, such as a missing bracket,
     * rejects the whole source.
     */
    private static BoundType checkBoundType(final char ch, final char openChar, final char closeChar, final String source) {
        if (ch == openChar) {
            return BoundType.OPEN;
        }
        if (ch == closeChar) {
            return BoundType.CLOSED;
        }
        throw new WrongArgException("source", source);
    }
}
