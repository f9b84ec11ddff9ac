/*
 * Lets a controller method return an Excel workbook and have it streamed to the client as an .xlsx
 * file download, instead of being serialized by a message converter. supports picks out such
 * methods, and beforeBodyWrite then sets the download headers, writes the workbook straight into
 * the response body and leaves nothing for the converter to write.
 */
package me.selrovex.support.web.spring.mvc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import me.selrovex.support.office.excel.Excel;
import me.selrovex.u8d35u9633DearSun.exception.UnknownException;

import org.springframework.core.MethodParameter;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回excel
 */
@RestControllerAdvice
public class DownloadExcelAdviser implements ResponseBodyAdvice<Object> {

	@Override
	public boolean supports(final MethodParameter returnType, final Class<? extends HttpMessageConverter<?>> converterType) {
		// The check uses the method's declared return type, not the runtime value, so a method
		// declared to return Object is never intercepted, even when it returns an Excel.
		return Excel.class.isAssignableFrom(returnType.getParameterType());
	}

	@Override
	public Object beforeBodyWrite(final Object returnVal, final MethodParameter returnType, final MediaType selectedContentType, final Class<? extends HttpMessageConverter<?>> selectedConverterType, final ServerHttpRequest request, final ServerHttpResponse response) {
		final Excel excel = (Excel) returnVal;
		// The file is named after the first sheet, so a first sheet "Orders" gives "Orders.xlsx";
		// a workbook with no sheets throws UnknownException before any header is set.
		final String filename = excel.sheets().findFirst().orElseThrow(UnknownException::new).name() + ".xlsx";
		final HttpHeaders headers = response.getHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		// The UTF-8 charset lets sheet names with non-ASCII characters keep their form in the
		// Content-Disposition filename.
		headers.setContentDisposition(
				ContentDisposition.attachment().filename(filename, StandardCharsets.UTF_8).build());
		try {
			excel.writeTo(response.getBody());
		} catch (final IOException e) {
			throw new UnknownException(e);
		}
		// Spring skips writing when the advised body is null, so the workbook bytes already in the
		// body are all the client gets.
		return null;
	}
}
