/*
 * Checks that the MVC date range converter accepts both date-only and date-time endpoints,
 * treating a round bracket as an open bound and a square one as a closed bound. When the text is
 * refused, the WrongArgException message must name the format expected.
 */
package me.selrovex.support.web.spring.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Date;

import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.junit.jupiter.api.Test;

class StringToDateRangeConverterTest {

	private final StringToDateRangeConverter converter = new StringToDateRangeConverter();

	@Test
	void readsDatesAndDateTimesWithOpenAndClosedBounds() {
		// A date-time lower endpoint and a date-only upper endpoint in one range show that both
		// forms are accepted.
		final Range<Date> range = converter.convert("(2020-01-01 08:30:00,2020-02-01]");
		assertEquals(DateUtil.parseDateTime("2020-01-01 08:30:00"), range.lowerEndpoint());
		assertEquals(BoundType.OPEN, range.lowerBoundType());
		assertEquals(DateUtil.parseDate("2020-02-01"), range.upperEndpoint());
		assertEquals(BoundType.CLOSED, range.upperBoundType());
	}

	@Test
	void refusesNoCommaAndWrongBracketNamingTheFormat() {
		final WrongArgException noComma = assertThrows(WrongArgException.class, () -> converter.convert("[2020-01-01]"));
		// The message has to include the expected pattern, so a caller who sent bad text can see
		// the notation to use.
		assertTrue(noComma.getMessage().contains("[yyyy-MM-dd HH:mm:ss,yyyy-MM-dd HH:mm:ss)"), noComma.getMessage());
		// An angle bracket is neither open nor closed notation, so it is refused.
		assertThrows(WrongArgException.class, () -> converter.convert("[2020-01-01,2020-02-01>"));
	}

}
