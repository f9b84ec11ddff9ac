package me.selrovex.support.office.excel.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.selrovex.support.office.excel.Cell;
import me.selrovex.support.office.excel.Excel;
import me.selrovex.support.office.excel.ExcelService;
import me.selrovex.support.office.excel.Row;
import me.selrovex.support.office.excel.Sheet;

import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.jupiter.api.Test;

class PoiExcelServiceTest {

	private final ExcelService service = new PoiExcelService();

	/**
	 * Writes the workbook and opens what was written, as a user reading the file back would.
	 */
	private Excel reopen(final Excel excel) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		excel.writeTo(out);
		return service.open(new ByteArrayInputStream(out.toByteArray()));
	}

	private static List<Object> vals(final Row row) {
		return row.cells().map(Cell::val).collect(Collectors.toList());
	}

	@Test
	void writesRowsOfValuesAndReadsThemBack() {
		final Excel excel = service.create();
		final Sheet people = excel.createSheet("people");
		excel.createSheet();
		final Date born = new Date(946_684_800_000L);
		people.append(Stream.of("Ann", 42, true, born));
		people.append(Stream.of("Bob", 7.5, false));

		final Excel read = reopen(excel);

		assertEquals(List.of("people", "Sheet1"), read.sheets().map(Sheet::name).collect(Collectors.toList()));
		assertNull(read.findSheetNamed("missing"));
		final Sheet sheet = read.findSheetNamed("people");
		assertEquals("people", read.sheetAt(1).name());
		assertEquals(2, sheet.rows().count());
		final List<Object> first = vals(sheet.rowAt(1));
		assertEquals(List.of("Ann", 42.0, true), first.subList(0, 3));
		assertEquals(born, DateUtil.getJavaDate((Double) first.get(3)));
		assertEquals(List.of("Bob", 7.5, false), vals(sheet.rowAt(2)));
	}

}
