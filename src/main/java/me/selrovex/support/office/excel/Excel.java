/*
 * Describes a workbook: finding sheets by index or name, creating sheets, and writing the whole
 * workbook to a stream.
 */
package me.selrovex.support.office.excel;

import java.io.OutputStream;
import java.util.stream.Stream;

public interface Excel {

	/**
	 * 序号从几开始,默认为1,即按标准excel习惯使用1-based
	 */
	default int startIndex() {
		return 1;
	}

	Stream<Sheet> sheets();

	Sheet sheetAt(int index);

	Sheet findSheetNamed(String name);

	Sheet createSheet(String name);

	Sheet createSheet();

	void writeTo(OutputStream outputStream);
}
