package me.selrovex.example;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.function.Function;

import me.selrovex.support.web.spring.mvc.SpringMvcHelper;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * A small Spring Boot application that runs the library's Spring MVC support: it scans the two
 * advisers and the date range converter, and joins the helpers in its MVC configuration.
 */
@SpringBootApplication(scanBasePackages = {"me.selrovex.example", "me.selrovex.support.web.spring.mvc"})
public class ExampleApplication implements WebMvcConfigurer {

	// Kept so the id-to-Book converter can look books up in the controller's map.
	private final BookController books;

	// The ObjectMapper is only configured here, not stored.
	public ExampleApplication(final BookController books, final ObjectMapper objectMapper) {
		this.books = books;
		// Boot's JSON converter reads with this ObjectMapper, so a JSON body binds to Book.
		SpringMvcHelper.jacksonSupportDeserializeInterface(objectMapper, Book.class, BookImpl.class);
	}

	public static void main(final String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Override
	public void addFormatters(final FormatterRegistry registry) {
		// Returns null for an unknown id, and the get handler turns that null into a 404.
		final Function<String, Book> idToBook = books::find;
		SpringMvcHelper.addIdToDomainConverter(registry, Book.class, idToBook);
	}

	@Override
	public void extendMessageConverters(final List<HttpMessageConverter<?>> converters) {
		SpringMvcHelper.jacksonSupportJavaTime(converters);
	}

}
