/*
 * Checks that StringToRangeConverter reads interval notation into a Range<Date>, with a square
 * bracket making a closed bound and a round one an open bound. Input with no comma, or with any
 * other bracket on either side, is refused with WrongArgException.
 */
package me.selrovex.support.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.core.date.DateUtil;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Date;

import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.junit.jupiter.api.Test;

class StringToRangeConverterTest {

	private final StringToRangeConverter converter = new StringToRangeConverter();

	@Test
	void readsClosedAndOpenBounds() {
		// Expected endpoints are parsed with the same date library, so the check compares equal
		// Date values.
		final Range<Date> range = converter.convert("[2020-01-01,2020-02-01)");
		assertEquals(DateUtil.parseDate("2020-01-01"), range.lowerEndpoint());
		assertEquals(BoundType.CLOSED, range.lowerBoundType());
		assertEquals(DateUtil.parseDate("2020-02-01"), range.upperEndpoint());
		assertEquals(BoundType.OPEN, range.upperBoundType());
	}

	@Test
	void refusesNoCommaAndWrongBracket() {
		// Without a comma the text cannot be split into two endpoints.
		assertThrows(WrongArgException.class, () -> converter.convert("[2020-01-01]"));
		assertThrows(WrongArgException.class, () -> converter.convert("{2020-01-01,2020-02-01]"));
		assertThrows(WrongArgException.class, () -> converter.convert("[2020-01-01,2020-02-01}"));
	}

}
