/*
 * Treats one spreadsheet column as a stream of cells, with defaults that count cells, find the
 * first and last, and step to neighbouring columns by index relative to the sheet's start index.
 */
package me.selrovex.support.office.excel;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 代表excel中的一列
 */
public interface Col {

	Sheet sheet();

	int index();

	Stream<Cell> cells();

	default int countCells() {
		return (int) cells().count();
	}

	default boolean isEmpty() {
		return countCells() == 0;
	}

	default Cell firstCell() {
		// Skips cells whose value is null, and returns null when no cell holds a value.
		return cells().filter(e -> e.val() != null).findFirst().orElse(null);
	}

	default Cell lastCell() {
		final List<Cell> cells = cells().collect(Collectors.toList());
		return cells.isEmpty() ? null : cells.get(cells.size() - 1);
	}

	Cell cellAt(int index);

	Col append(Object... contents);

	default boolean isFirstCol() {
		return index() == sheet().startIndex();
	}

	default Col preCol() {
		return isFirstCol() ? null : sheet().colAt(index() - 1);
	}

	/**
	 * @return 注意即使当前列没有下一列了,也会返回col对象而非null
	 */
	default Col nextCol() {
		return sheet().colAt(index() + 1);
	}

}
