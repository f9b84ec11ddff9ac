/*
 * Creates an empty workbook or reads an existing one from a stream.
 */
package me.selrovex.support.office.excel;

import java.io.InputStream;

public interface ExcelService {

	Excel create();

	Excel open(InputStream inputStream);

}
