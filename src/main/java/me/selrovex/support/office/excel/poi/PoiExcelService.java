/*
 * Implements the workbook interfaces on an Apache POI XSSF workbook. A sheet wraps a POI sheet.
 * Row, column and cell objects are small handles holding the sheet and their indexes, and they
 * look up POI again on every call. Index conversion between the start index and POI's 0-based
 * numbering lives in PoiExcel, and every other type delegates to it. Reading never creates POI
 * rows or cells; writing a value creates them on demand, so a handle may point at a position that
 * does not exist yet.
 */
package me.selrovex.support.office.excel.poi;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import me.selrovex.program.lang.java.ObjKit;
import me.selrovex.support.office.excel.Col;
import me.selrovex.support.office.excel.Excel;
import me.selrovex.support.office.excel.ExcelService;
import me.selrovex.support.office.excel.Row;
import me.selrovex.support.office.excel.Sheet;
import me.selrovex.u8d35u9633DearSun.coll.CollKit;
import me.selrovex.u8d35u9633DearSun.exception.UnknownException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PoiExcelService implements ExcelService {

	@Override
	public Excel create() {
		return new PoiExcel(new XSSFWorkbook());
	}

	@Override
	public Excel open(final InputStream inputStream) {
		// IO failures while parsing are rethrown unchecked as UnknownException, so callers of open
		// need no checked handling.
		try {
			return new PoiExcel(new XSSFWorkbook(inputStream));
		} catch (final IOException e) {
			throw new UnknownException(e);
		}
	}

	/**
	 * Owns the POI workbook; each sheet wrapper refers back to it for index conversion, and
	 * closing it closes the workbook.
	 */
	private static class PoiExcel implements Excel, AutoCloseable {
		private final Workbook workbook;

		private PoiExcel(final Workbook workbook) {
			this.workbook = workbook;
		}

		@Override
		public Stream<Sheet> sheets() {
			return CollKit.stream(workbook.sheetIterator()).map(e -> new PoiSheet(e, this));
		}

		@Override
		public Sheet sheetAt(final int n) {
			// With the start index of 1, sheet 1 maps to POI index 0.
			return buildPoiSheet(workbook.getSheetAt(to0Based(n)));
		}

		/**
		 * Caller index 3 becomes POI index 2, and to1Based is the inverse, so POI's -1 turns into
		 * 0, which callers below treat as "none".
		 */
		private int to0Based(final int n) {
			return n - startIndex();
		}

		private int to1Based(final int n) {
			return n + startIndex();
		}

		@Override
		public Sheet findSheetNamed(final String name) {
			// Yields null when POI finds no sheet with that name, through buildPoiSheet.
			return buildPoiSheet(workbook.getSheet(name));
		}

		@Override
		public Sheet createSheet(final String name) {
			return buildPoiSheet(workbook.createSheet(name));
		}

		@Override
		public Sheet createSheet() {
			return buildPoiSheet(workbook.createSheet());
		}

		@Override
		public void writeTo(final OutputStream outputStream) {
			try {
				workbook.write(outputStream);
			} catch (IOException e) {
				throw new UnknownException(e);
			}
		}

		@Override
		public void close() throws IOException {
			workbook.close();
		}

		private Sheet buildPoiSheet(final org.apache.poi.ss.usermodel.Sheet rawSheet) {
			return rawSheet == null ? null : new PoiSheet(rawSheet, this);
		}
	}

	/**
	 * Wraps one POI sheet, and all raw row and cell lookups go through its private helpers, so
	 * index conversion happens in one place.
	 */
	private static class PoiSheet implements Sheet {
		private final org.apache.poi.ss.usermodel.Sheet rawSheet;
		private final PoiExcel excel;

		private PoiSheet(final org.apache.poi.ss.usermodel.Sheet rawSheet, final PoiExcel excel) {
			this.rawSheet = rawSheet;
			this.excel = excel;
		}

		@Override
		public Excel excel() {
			return excel;
		}

		@Override
		public String name() {
			return rawSheet.getSheetName();
		}

		private boolean hasNoRows() {
			return rawSheet.getPhysicalNumberOfRows() == 0;
		}

		@Override
		public Stream<Row> rows() {
			if (hasNoRows()) {
				return Stream.empty();
			}
			// Streams every index from the start to the last row, gaps included, so rows missing
			// in POI appear as handles with no cells.
			return rowIndexes().mapToObj(this::rowAt);
		}

		@Override
		public Row rowAt(final int n) {
			// Never returns null and creates nothing in POI; the row appears there only once a
			// cell in it is written.
			return new PoiRow(this, n);
		}

		@Override
		public Row firstRow() {
			// A converted value of 0, meaning POI reported -1, yields null.
			final int rowIndex = to1Based(rawSheet.getFirstRowNum());
			return rowIndex == 0 ? null : rowAt(rowIndex);
		}

		@Override
		public Row lastRow() {
			// lastRowIndex is 0 for an empty sheet, whatever POI reports as its last row, so that
			// yields null.
			final int rowIndex = lastRowIndex();
			return rowIndex == 0 ? null : rowAt(rowIndex);
		}

		@Override
		public Row append(final Stream<?> contents) {
			// Each element goes into the next cell of one new row below the last row; with rows 1
			// to 3 filled, the elements fill row 4 from column 1.
			final Row row = nextRowAfterLastRow();
			contents.forEach(row::append);
			return row;
		}

		@Override
		public Sheet append(final Stream<?> data, final Map<String, String> titleToFieldNameMap) {
			//先写titles
			final Row titleRow = nextRowAfterLastRow();
			titleToFieldNameMap.forEach((title, fieldName) -> titleRow.append(title));
			//再写内容
			data.forEach(o -> {
				// The last row is looked up again for each object, so each row goes below the one
				// just written. The map is iterated in the same order as for the titles, so each
				// value lands under its title.
				final Row row = nextRowAfterLastRow();
				titleToFieldNameMap.forEach((title, fieldName) -> row.append(ObjKit.fieldVal(o, fieldName)));
			});
			return this;
		}

		@Override
		public Stream<Col> cols() {
			final List<Row> rows = rows().collect(Collectors.toList());
			final int colsSize = rows.stream().mapToInt(Row::countCells).max().orElse(0);
			// The column count is the widest row's cell count: rows with 2 and 5 cells give
			// columns 1 to 5, and no rows gives an empty stream.
			return IntStream.range(startIndex(), colsSize + 1).mapToObj(this::colAt);
		}

		@Override
		public Col colAt(final int n) {
			// Creates nothing in POI.
			return new ColImpl(this, n);
		}

		@Override
		public Col insertCol(final int n, final Stream<Object> contents) {
			final List<Object> contentsList = contents.collect(Collectors.toList());
			final List<Row> rows = rows().collect(Collectors.toList());
			final int contentsSize = contentsList.size();
			final int rowsSize = rows.size();
			// With fewer values than rows, every existing row gets a new cell at n, padded with
			// empty strings: 2 values over 4 rows fill rows 1 and 2 and write "" into rows 3 and
			// 4.
			if (contentsSize < rowsSize) {
				IntStream.range(0, rowsSize).forEach(i -> rows.get(i).insertCell(n).val(i < contentsSize ? contentsList.get(i) : ""));
			} else {
				// Starts at the first row, the start index.
				final AtomicInteger i = new AtomicInteger(startIndex());
				// insertCell creates the raw row when it is missing, so values beyond the last row
				// extend the sheet downward.
				contentsList.forEach(content -> rowAt(i.getAndIncrement()).insertCell(n).val(content));
			}
			return colAt(n);
		}

		@Override
		public Sheet transpose() {
			// Every value is read before any is written, since a target may be a cell not yet
			// read; cells that read as null were never created and stay absent.
			final Map<me.selrovex.support.office.excel.Cell, Object> transposed = new LinkedHashMap<>();
			// The cell at row r, column c goes to row c, column r, so the value at row 2, column 5
			// moves to row 5, column 2.
			rows().flatMap(Row::cells).filter(e -> e.val() != null).forEach(e -> transposed.put(rowAt(e.colIndex()).cellAt(e.rowIndex()), e.val()));
			// Copies the raw rows into a list before removing them, since removing while iterating
			// the sheet itself would change the collection being iterated.
			Lists.newArrayList(rawSheet).forEach(rawSheet::removeRow);
			// Writing through each key handle creates the target row and cell again.
			transposed.forEach(me.selrovex.support.office.excel.Cell::val);
			return this;
		}

		/**
		 * Covers the start index through the last row inclusive: a POI last row number of 4 gives
		 * rows 1 to 5.
		 */
		private IntStream rowIndexes() {
			final int endExclusive = lastRowIndex() + 1;
			return IntStream.range(startIndex(), endExclusive);
		}

		private int firstRowIndex() {
			return to1Based(rawSheet.getFirstRowNum());
		}

		/**
		 * A POI last row number of 0, meaning one row, gives 1.
		 */
		private int lastRowIndex() {
			return to1Based(hasNoRows() ? -1 : rawSheet.getLastRowNum());
		}

		/**
		 * The last row is read again on each call, so once a row is written the next call moves
		 * one further down; on an empty sheet this gives row 1.
		 */
		private Row nextRowAfterLastRow() {
			return nextRowAfter(lastRowIndex() + 1);
		}

		/**
		 * Returns the row at the given index itself, so callers pass the already-incremented
		 * index.
		 */
		private Row nextRowAfter(final int index) {
			return rowAt(index);
		}

		private boolean rawRowExistsAt(final int rowIndex) {
			return rawRowAt(rowIndex) != null;
		}

		/**
		 * 如果没有对应位置的Row,就新建一个。
		 */
		private org.apache.poi.ss.usermodel.Row ensureRawRow(final int rowIndex) {
			final org.apache.poi.ss.usermodel.Row raw = rawRowAt(rowIndex);
			return raw == null ? rawSheet.createRow(to0Based(rowIndex)) : raw;
		}

		private org.apache.poi.ss.usermodel.Row rawRowAt(final int rowIndex) {
			return rawSheet.getRow(to0Based(rowIndex));
		}

		private Cell rawCellAt(final int rowIndex, final int colIndex) {
			// Checks the row first so that a missing row yields null instead of a call on a null
			// row; nothing is created.
			return rawRowExistsAt(rowIndex) ? rawRowAt(rowIndex).getCell(to0Based(colIndex)) : null;
		}

		private boolean cellExistsAt(final int rowIndex, final int colIndex) {
			return rawCellAt(rowIndex, colIndex) != null;
		}

		/**
		 * CREATE_NULL_AS_BLANK makes POI create a blank cell when it is absent, so the result is
		 * never null; the raw row is created first if needed.
		 */
		private Cell ensureRawCellAt(final int rowIndex, final int colIndex) {
			if (!cellExistsAt(rowIndex, colIndex)) {
				return ensureRawRow(rowIndex).getCell(to0Based(colIndex), org.apache.poi.ss.usermodel.Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
			} else {
				return rawCellAt(rowIndex, colIndex);
			}
		}

		private int to0Based(final int n) {
			return excel.to0Based(n);
		}

		private int to1Based(final int n) {
			return excel.to1Based(n);
		}

	}

	/**
	 * Holds only its sheet and index and looks the raw row up again on every call, so the handle
	 * follows rows being created or removed.
	 */
	private static class PoiRow implements Row {
		private final PoiSheet sheet;
		private final int index;

		private PoiRow(final PoiSheet sheet, final int index) {
			this.sheet = sheet;
			this.index = index;
		}

		@Override
		public PoiSheet sheet() {
			return sheet;
		}

		@Override
		public int index() {
			return index;
		}

		@Override
		public Stream<me.selrovex.support.office.excel.Cell> cells() {
			// Cells run from the start index to the last cell, gaps included, so unset positions
			// appear as cells whose value is null.
			if (rawRowNotExists()) {
				return Stream.empty();
			}
			final int endExclusive = lastCellIndex() + 1;
			return IntStream.range(sheet.startIndex(), endExclusive).mapToObj(this::cellAt);
		}

		@Override
		public me.selrovex.support.office.excel.Cell firstCell() {
			// POI returns -1 for a row without cells; a missing row is taken the same way.
			final int index = sheet.to1Based(rawRowNotExists() ? -1 : sheet.rawRowAt(this.index).getFirstCellNum());
			// A POI first cell number of 2 gives column 3; 0 means the row has none.
			return index == 0 ? null : cellAt(index);
		}

		@Override
		public me.selrovex.support.office.excel.Cell cellAt(final int n) {
			return new PoiCell(sheet, index, n);
		}

		@Override
		public Row append(final Object... contents) {
			// Starts after the last cell: if the row's last cell is column 3, values go into
			// columns 4, 5 and so on; a missing row starts at column 1.
			int n = lastCellIndex();
			for (final Object content : contents) {
				n++;
				cellAt(n).val(content);
			}
			return this;
		}

		@Override
		public me.selrovex.support.office.excel.Cell insertCell(final int n) {
			final org.apache.poi.ss.usermodel.Row rawRow = sheet.ensureRawRow(index);
			final int based0 = sheet.to0Based(n);
			rawRow.shiftCellsRight(based0, countCells(), 1);
			rawRow.createCell(based0);
			return cellAt(n);
		}

		private int lastCellIndex() {
			if (rawRowNotExists()) {
				return 0;
			}
			// POI's last cell number is one past the last cell, hence the -1 before converting; 3
			// cells give column 3.
			return sheet.to1Based(sheet.rawRowAt(index).getLastCellNum() - 1);
		}

		private boolean rawRowNotExists() {
			return !sheet.rawRowExistsAt(index);
		}

	}

	/**
	 * Has no POI counterpart, so every lookup scans the sheet's rows for cells in this column.
	 */
	private static class ColImpl implements Col {
		private final PoiSheet sheet;
		private final int index;

		private ColImpl(final PoiSheet sheet, final int index) {
			this.sheet = sheet;
			this.index = index;
		}

		@Override
		public Sheet sheet() {
			return sheet;
		}

		@Override
		public int index() {
			return index;
		}

		@Override
		public Stream<me.selrovex.support.office.excel.Cell> cells() {
			final int lastNotEmptyRowIndex = lastNotEmptyRowIndex();
			if (lastNotEmptyRowIndex == 0) {
				return Stream.empty();
			}
			// Rows below the lowest row that has a cell in this column are left out, even if the
			// sheet continues.
			return IntStream.range(sheet.startIndex(), lastNotEmptyRowIndex + 1).mapToObj(rowIndex -> sheet.rowAt(rowIndex).cellAt(index));
		}

		@Override
		public boolean isEmpty() {
			// Uses the bottom-up scan directly instead of building and counting the cell stream.
			return lastNotEmptyRowIndex() == 0;
		}

		@Override
		public me.selrovex.support.office.excel.Cell firstCell() {
			// Tests whether the raw cell exists rather than its value, so a blank cell counts; a
			// column set only in rows 3 and 7 returns row 3.
			for (int i = sheet.firstRowIndex(); i <= sheet.lastRowIndex(); i++) {
				if (sheet.cellExistsAt(i, index)) {
					return sheet.rowAt(i).cellAt(index);
				}
			}
			return null;
		}

		@Override
		public me.selrovex.support.office.excel.Cell cellAt(final int n) {
			return sheet.rowAt(n).cellAt(index);
		}

		@Override
		public Col append(final Object... contents) {
			// Appends below the lowest existing cell in this column, not below the sheet's last
			// row: with column cells in rows 1 and 2 and other cells in row 5, the first value
			// goes into row 3.
			int n = lastNotEmptyRowIndex();
			for (final Object content : contents) {
				n++;
				sheet.rowAt(n).cellAt(index).val(content);
			}
			return this;
		}

		/**
		 * Scans upward from the sheet's last row to its first; 0 means no row has a raw cell in
		 * this column, and a blank cell still counts as present.
		 */
		private int lastNotEmptyRowIndex() {
			final int firstRowIndex = sheet.firstRowIndex();
			for (int rowIndex = sheet.lastRowIndex(); rowIndex >= firstRowIndex; rowIndex--) {
				if (sheet.cellExistsAt(rowIndex, index)) {
					return rowIndex;
				}
			}
			return 0;
		}

	}

	/**
	 * Reading never creates POI objects, while writing a value creates the row and cell on demand.
	 */
	private static class PoiCell implements me.selrovex.support.office.excel.Cell {
		private final PoiSheet sheet;
		private final int rowIndex, colIndex;

		private PoiCell(final PoiSheet sheet, final int rowIndex, final int colIndex) {
			this.sheet = sheet;
			this.rowIndex = rowIndex;
			this.colIndex = colIndex;
		}

		@Override
		public Object val() {
			// A missing cell reads as null, unlike a blank cell's empty string. Types not listed
			// here also read as null, and numeric cells, dates included, come back as a double.
			final Cell rawCell = rawCell();
			if (rawCell == null) {
				return null;
			}
			switch (rawCell.getCellType()) {
				case BLANK:
					return "";
				case STRING:
					return rawCell.getStringCellValue();
				case NUMERIC:
					return rawCell.getNumericCellValue();
				case BOOLEAN:
					return rawCell.getBooleanCellValue();
				default:
					return null;
			}
		}

		@Override
		public me.selrovex.support.office.excel.Cell val(final Object val) {
			// Numbers are stored as double, so a long above 2^53 loses precision. Anything else
			// goes through String.valueOf, so null is stored as the text "null".
			final Cell rawCell = ensureRawCell();
			if (val instanceof Date) {
				rawCell.setCellValue((Date) val);
			} else if (val instanceof Number) {
				rawCell.setCellValue(((Number) val).doubleValue());
			} else if (val instanceof Boolean) {
				rawCell.setCellValue((Boolean) val);
			} else {
				rawCell.setCellValue(String.valueOf(val));
			}
			return this;
		}

		@Override
		public Row row() {
			// Returns a new handle each time, not a shared one.
			return sheet.rowAt(rowIndex());
		}

		@Override
		public Col col() {
			return sheet.colAt(colIndex());
		}

		@Override
		public int rowIndex() {
			return rowIndex;
		}

		@Override
		public int colIndex() {
			return colIndex;
		}

		private Cell rawCell() {
			return sheet.rawCellAt(rowIndex, colIndex);
		}

		private Cell ensureRawCell() {
			return sheet.ensureRawCellAt(rowIndex, colIndex);
		}

	}

}
