/*
 * Gives one spreadsheet cell, addressed by row and column index, read and write access to its
 * value and steps to the cells beside it in the same row.
 */
package me.selrovex.support.office.excel;

public interface Cell {

	Row row();

	Col col();

	Object val();

	Cell val(Object val);

	int rowIndex();

	int colIndex();

	default boolean isFirstCellInRow() {
		return colIndex() == row().sheet().startIndex();
	}

	default Cell leftCell() {
		return isFirstCellInRow() ? null : row().cellAt(colIndex() - 1);
	}

	/**
	 * @return 注意即使当前行没有右边的cell了,也会返回cell对象而非null
	 */
	default Cell rightCell() {
		return row().cellAt(colIndex() + 1);
	}

}
