/*
 * Treats one worksheet as rows and columns numbered from the owning workbook's start index, and
 * writes data into it. A stream can be written as one new row, or objects can be written as a
 * title row followed by one row per object, with values looked up by field name. It can also
 * insert a column and swap rows with columns.
 */
package me.selrovex.support.office.excel;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Sheet {

	Excel excel();

	String name();

	/**
	 * 序号从几开始,默认取所属excel的设置
	 */
	default int startIndex() {
		return excel().startIndex();
	}

	Stream<Row> rows();

	Row rowAt(int n);

	/**
	 * @return 第一个有数据的row
	 */
	default Row firstRow() {
		// Skips rows that have no cells, and returns null when every row is empty.
		return rows().filter(e -> !e.isEmpty()).findFirst().orElse(null);
	}

	default Row lastRow() {
		final List<Row> rows = rows().collect(Collectors.toList());
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	Row append(Stream<?> stream);

	/**
	 * @param data             对象序列，要求序列元素的结构、类型保持统一
	 * @param titleToFieldNameMap 标题与字段名的关系。
	 *                         key是要显示在excel中作为标题,
	 *                         value表示得到对象field值的方式
	 * @return 当前sheet
	 */
	Sheet append(Stream<?> data, Map<String, String> titleToFieldNameMap);

	/**
	 * @param data               对象序列，要求序列元素的结构、类型保持统一
	 * @param titles             要显示在excel中,作为标题的字符串序列
	 * @param titleToFieldNameMapper 用于从titles的每一项,得到对象对应的值的方式。
	 *                           具体语法参见{@link Sheet#append(Stream, Map)}方法中titleToFieldNameMap参数的值的说明
	 * @return 当前sheet
	 */
	default Sheet append(final Stream<?> data, final Stream<String> titles,
						 final Function<String, String> titleToFieldNameMapper) {
		// Collects the titles into an insertion-ordered map so the columns keep the titles' order.
		// A repeated title keeps its first field name: titles A, B, A give two columns, A and B.
		return append(data, titles.collect(Collectors.toMap(Function.identity(), titleToFieldNameMapper, (s, s2) -> s, Maps::newLinkedHashMap)));
	}

	Stream<Col> cols();

	Col colAt(int n);

	/**
	 * @return 第一个有数据的col
	 */
	default Col firstCol() {
		return cols().filter(e -> !e.isEmpty()).findFirst().orElse(null);
	}

	default Col lastCol() {
		final List<Col> cols = cols().collect(Collectors.toList());
		return cols.isEmpty() ? null : cols.get(cols.size() - 1);
	}

	Col insertCol(int n, Stream<Object> contents);

	Sheet transpose();
}
