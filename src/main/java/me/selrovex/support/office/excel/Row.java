/*
 * Treats one spreadsheet row as a stream of cells addressed by column index, with defaults that
 * count cells, find the first and last, and move to neighbouring rows.
 */
package me.selrovex.support.office.excel;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 代表excel中的一行
 */
public interface Row {

	Sheet sheet();

	/**
	 * @return "第几行",而非"index"
	 */
	int index();

	Stream<Cell> cells();

	default int countCells() {
		return (int) cells().count();
	}

	default boolean isEmpty() {
		return countCells() == 0;
	}

	/**
	 * @return 第一个cell
	 */
	default Cell firstCell() {
		// Skips cells whose value is null, so the result may lie to the right of the row's start;
		// it is null when no cell holds a value.
		return cells().filter(e -> e.val() != null).findFirst().orElse(null);
	}

	default Cell lastCell() {
		final List<Cell> cells = cells().collect(Collectors.toList());
		return cells.isEmpty() ? null : cells.get(cells.size() - 1);
	}

	Cell cellAt(int index);

	Row append(Object... contents);

	/**
	 * 隔开已有单元格,以便放入新单元格
	 *
	 * @param index 要插入到第几个位置。1-based。1表示放在第1个单元格，2表示第2个单元格(原第2、3、4...个单元格往右隔开),以此类推
	 */
	Cell insertCell(int index);

	/**
	 * Compares against the sheet's start index, so with the default of 1 the row numbered 1 is the
	 * first.
	 */
	default boolean isFirstRow() {
		return index() == sheet().startIndex();
	}

	default Row preRow() {
		return isFirstRow() ? null : sheet().rowAt(index() - 1);
	}

	/**
	 * @return 注意即使当前行没有下一行了,也会返回row对象而非null
	 */
	default Row nextRow() {
		return sheet().rowAt(index() + 1);
	}
}
