/*
 * Tests PoiExcelService by building workbooks in memory, writing them to bytes, opening the bytes
 * again and comparing cell values, so each check covers what survives a write and read. Sheets,
 * rows, columns and cells are indexed from 1, and numbers come back as doubles. The helpers turn
 * rows and sheets into nested lists so a whole sheet can be compared in one assertion.
 */
package me.selrovex.support.office.excel.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.selrovex.support.office.excel.Cell;
import me.selrovex.support.office.excel.Excel;
import me.selrovex.support.office.excel.ExcelService;
import me.selrovex.support.office.excel.Row;
import me.selrovex.support.office.excel.Sheet;
import me.selrovex.u8d35u9633DearSun.exception.UnknownException;

import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.jupiter.api.Test;

class PoiExcelServiceTest {

	/**
	 * One service both creates the workbooks under test and opens the bytes they write.
	 */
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

	private static List<List<Object>> table(final Sheet sheet) {
		return sheet.rows().map(PoiExcelServiceTest::vals).collect(Collectors.toList());
	}

	/**
	 * Each list becomes one row, appended in order; with no lists the sheet "s" stays empty.
	 */
	private Sheet sheetOf(final List<?>... rows) {
		final Sheet sheet = service.create().createSheet("s");
		Stream.of(rows).forEach(row -> sheet.append(row.stream()));
		return sheet;
	}

	/**
	 * Person's name is declared on this superclass, so appending by field name must also find
	 * fields of superclasses.
	 */
	private static class Named {
		private final String name;

		private Named(final String name) {
			this.name = name;
		}
	}

	private static class Person extends Named {
		private final int age;

		private Person(final String name, final int age) {
			super(name);
			this.age = age;
		}
	}

	@Test
	void writesRowsOfValuesAndReadsThemBack() throws Exception {
		final Excel excel = service.create();
		final Sheet people = excel.createSheet("people");
		// Left unnamed, this sheet is read back as "Sheet1", second after "people".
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
		// The int 42 is read back as 42.0 because the cell stores it as a number; the date is read
		// back as a serial number and turned back into a Date with DateUtil.
		assertEquals(List.of("Ann", 42.0, true), first.subList(0, 3));
		assertEquals(born, DateUtil.getJavaDate((Double) first.get(3)));
		assertEquals(List.of("Bob", 7.5, false), vals(sheet.rowAt(2)));

		((AutoCloseable) excel).close();
		// Once the workbook is closed, writing fails and the failure is wrapped in
		// UnknownException.
		assertThrows(UnknownException.class, () -> excel.writeTo(new ByteArrayOutputStream()));
	}

	@Test
	void appendsObjectsUnderTitles() {
		final Excel excel = service.create();
		final Map<String, String> titleToFieldName = new LinkedHashMap<>();
		titleToFieldName.put("Name", "name");
		titleToFieldName.put("Age", "age");
		// LinkedHashMap keeps "Name" before "Age", so the title row and every value row follow
		// that order.
		excel.createSheet("map").append(Stream.of(new Person("Ann", 42), new Person("Bob", 7)), titleToFieldName);
		// This overload takes titles and a function from title to field name, so "Age" reads field
		// "age" and the columns follow the title stream.
		excel.createSheet("mapper").append(Stream.of(new Person("Cy", 3)), Stream.of("Age", "Name"), String::toLowerCase);

		final Excel read = reopen(excel);

		assertEquals(List.of(List.of("Name", "Age"), List.of("Ann", 42.0), List.of("Bob", 7.0)), table(read.findSheetNamed("map")));
		assertEquals(List.of(List.of("Age", "Name"), List.of(3.0, "Cy")), table(read.findSheetNamed("mapper")));
	}

	@Test
	void walksRowsColumnsAndCells() {
		// Rows of three, two and one cells; the last column index is 3, from the widest row.
		final Sheet sheet = reopen(sheetOf(List.of("a", "b", "c"), List.of("d", "e"), List.of("f")).excel()).sheetAt(1);

		assertEquals(1, sheet.firstRow().index());
		assertEquals(3, sheet.lastRow().index());
		assertEquals(1, sheet.firstCol().index());
		assertEquals(3, sheet.lastCol().index());
		assertEquals(3, sheet.cols().count());
		assertNull(sheet.rowAt(1).preRow());
		assertEquals(1, sheet.rowAt(2).preRow().index());
		// nextRow past the last row still gives a row, index 4, but it has no cells, as the
		// firstCell check further down shows.
		assertEquals(4, sheet.rowAt(3).nextRow().index());
		assertNull(sheet.colAt(1).preCol());
		assertEquals(2, sheet.colAt(3).preCol().index());
		assertEquals(4, sheet.colAt(3).nextCol().index());
		final Row first = sheet.rowAt(1);
		assertEquals("a", first.firstCell().val());
		assertEquals("c", first.lastCell().val());
		assertNull(sheet.rowAt(3).nextRow().firstCell());
		assertNull(first.cellAt(1).leftCell());
		assertEquals("a", first.cellAt(2).leftCell().val());
		assertEquals("c", first.cellAt(2).rightCell().val());
		assertEquals(List.of("a", "d", "f"), sheet.colAt(1).cells().map(Cell::val).collect(Collectors.toList()));
		assertEquals("b", sheet.colAt(2).firstCell().val());
		assertEquals("e", sheet.colAt(2).lastCell().val());
	}

	@Test
	void insertsCellsAndColumnsAndAppendsToAColumn() {
		final Sheet sheet = sheetOf(List.of("a", "b"), List.of("c", "d"), List.of("e", "f"));
		// Inserting at column 1 shifts the existing cells right, so row 1 becomes x, a, b.
		sheet.rowAt(1).insertCell(1).val("x");
		// Values go into column 2 of rows 1 and 2, shifting cells right; row 3 gets no value and
		// ends up with "" there, so f still moves to column 3.
		sheet.insertCol(2, Stream.of("1", "2"));
		// Appending to a column writes below its last cell, here as a new row 4.
		sheet.colAt(1).append("g");
		assertEquals(List.of(List.of("x", "1", "a", "b"), List.of("c", "2", "d"), List.of("e", "", "f"), List.of("g")),
				table(reopen(sheet.excel()).sheetAt(1)));

		final Sheet longer = sheetOf(List.of("a"), List.of("b"));
		// A stream longer than the sheet adds rows: "3" lands in a new row 3 with nothing else in
		// it.
		longer.insertCol(1, Stream.of("1", "2", "3"));
		assertEquals(List.of(List.of("1", "a"), List.of("2", "b"), List.of("3")), table(reopen(longer.excel()).sheetAt(1)));

		final Sheet empty = sheetOf();
		// On an empty sheet each value becomes its own one-cell row.
		empty.insertCol(1, Stream.of("1", "2", "3"));
		assertEquals(List.of(List.of("1"), List.of("2"), List.of("3")), table(reopen(empty.excel()).sheetAt(1)));
	}

	@Test
	void transposesASheetThatIsNotSquare() {
		final Sheet sheet = sheetOf(List.of("a", "b", "c"), List.of("d", "e"));
		// transpose rearranges the sheet in place and returns the same sheet.
		assertSame(sheet, sheet.transpose());

		final Sheet read = reopen(sheet.excel()).sheetAt(1);

		// A 2-by-3 ragged sheet becomes three rows, and cell (3,2) reads null rather than the ""
		// that insertCol leaves.
		assertEquals(List.of(List.of("a", "d"), List.of("b", "e"), List.of("c")), table(read));
		assertNull(read.rowAt(3).cellAt(2).val());
	}

}
