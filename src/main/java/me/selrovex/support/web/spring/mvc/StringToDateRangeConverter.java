/*
 * Converts a request string written as an interval into a Guava Range of Date: an opening bracket,
 * the start date, a comma, the end date and a closing bracket. "[" or "]" makes a closed bound and
 * "(" or ")" an open one. Malformed input raises WrongArgException.
 */
package me.selrovex.support.web.spring.mvc;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Date;

import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class StringToDateRangeConverter implements Converter<String, Range<Date>> {

	private static final char LEFT_OPEN_CHAR = '(';
	private static final char RIGHT_OPEN_CHAR = ')';
	private static final char RIGHT_CLOSE_CHAR = ']';
	private static final char LEFT_CLOSE_CHAR = '[';

	@Override
	public Range<Date> convert(final String source) {
		// The split is at the first comma; a string without a comma fails at once.
		final int indexOfComma = source.indexOf(',');
		if (indexOfComma < 0) {
			throw ex(source);
		}
		// The dates lie between the first character and the comma, and between the comma and the
		// last character, and both are trimmed. The dates are parsed before the brackets are
		// checked.
		final DateTime startTime = DateUtil.parse(source.substring(1, indexOfComma).trim());
		final DateTime endTime = DateUtil.parse(source.substring(indexOfComma + 1, source.length() - 1).trim());
		// "(a,b]" gives OPEN on the left and CLOSED on the right; any other first or last
		// character raises WrongArgException.
		final BoundType leftBoundType = checkBoundType(source.charAt(0), LEFT_OPEN_CHAR, LEFT_CLOSE_CHAR, source);
		final BoundType rightBoundType = checkBoundType(source.charAt(source.length() - 1), RIGHT_OPEN_CHAR, RIGHT_CLOSE_CHAR, source);
		// Guava's Range.range throws IllegalArgumentException when the start comes after the end.
		return Range.range(startTime, leftBoundType, endTime, rightBoundType);
	}

	private static BoundType checkBoundType(final char c, final char openChar, final char closeChar, final String source) {
		if (c == openChar) {
			return BoundType.OPEN;
		}
		if (c == closeChar) {
			return BoundType.CLOSED;
		}
		throw ex(source);
	}

	private static WrongArgException ex(final String source) {
		// The expected value shows the caller the accepted shape of the input.
		return new WrongArgException("?", source, "[yyyy-MM-dd HH:mm:ss,yyyy-MM-dd HH:mm:ss)");
	}
}
