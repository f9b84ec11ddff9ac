/*
 * Builds a standalone MockMvc around TestController with both advisers, a conversion service
 * holding the id-to-domain converters, and one JSON converter set up only through SpringMvcHelper.
 * Each test drives one endpoint and checks the status, headers or JSON that comes back. The
 * ObjectMapper starts plain, so any Jackson behavior the tests see comes from the helpers or from
 * the one feature disabled here.
 */
package me.selrovex.support.web.spring.mvc;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import me.selrovex.biz.Entity;
import me.selrovex.support.office.excel.Excel;
import me.selrovex.support.office.excel.poi.PoiExcelService;
import me.selrovex.u8d35u9633DearSun.exception.NoSuchThingException;
import me.selrovex.u8d35u9633DearSun.exception.OpNotAllowedException;
import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.junit.jupiter.api.Test;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The advisers and the helpers joined in Spring MVC as an application joins them, with a plain
 * ObjectMapper, so that what Jackson can do comes from the helpers.
 */
class SpringMvcSupportTest {

	private final MockMvc mvc = mvc();

	private static MockMvc mvc() {
		final DefaultFormattingConversionService conversion = new DefaultFormattingConversionService();
		// The Converter overload; the next line uses the Function overload, and the nested path
		// test exercises both.
		SpringMvcHelper.addIdToDomainConverter(conversion, Thing.class, (Converter<String, Thing>) id -> new Thing("thing " + id));
		SpringMvcHelper.addIdToDomainConverter(conversion, Part.class, (Function<String, Part>) id -> new Part("part " + id));
		// A plain ObjectMapper, so that binding interfaces and reading java.time depend only on
		// the helper calls that follow.
		final MappingJackson2HttpMessageConverter json = new MappingJackson2HttpMessageConverter(new ObjectMapper());
		// What the example's spring.jackson.serialization.fail-on-empty-beans=false does for Boot.
		json.getObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		// The helper gets the list that holds the one JSON converter; the dated test checks that a
		// LocalDate is read and written and that an unknown property is ignored.
		SpringMvcHelper.jacksonSupportJavaTime(List.<HttpMessageConverter<?>>of(json));
		// Jackson cannot instantiate the Named interface, so bodies declared as Named are read as
		// NamedImpl.
		SpringMvcHelper.jacksonSupportDeserializeInterface(json.getObjectMapper(), Named.class, NamedImpl.class);
		// setMessageConverters leaves the JSON converter as the only one, and setConversionService
		// routes path variables through the id converters.
		return MockMvcBuilders.standaloneSetup(new TestController())
				.setControllerAdvice(new DownloadExcelAdviser(), new ExceptionToHttpStatusCodeAdviser())
				.setConversionService(conversion)
				.setMessageConverters(json)
				.build();
	}

	@Test
	void downloadsAnExcelNamedAfterItsFirstSheet() throws Exception {
		// The Excel body is sent as an octet stream, and the file is named after its first sheet,
		// here "report.xlsx".
		final byte[] body = mvc.perform(get("/excel"))
				.andExpect(status().isOk())
				.andExpect(content().contentType(MediaType.APPLICATION_OCTET_STREAM))
				.andExpect(header().string("Content-Disposition", containsString("report.xlsx")))
				.andReturn().getResponse().getContentAsByteArray();
		final Excel excel = new PoiExcelService().open(new ByteArrayInputStream(body));
		// Cell 2 of row 1 holds "b", the second value appended.
		assertEquals("b", excel.findSheetNamed("report").rowAt(1).cellAt(2).val());
	}

	@Test
	void mapsExceptionsToStatusesWithAbnormalGroups() throws Exception {
		// WrongArgException gives 400, OpNotAllowedException 403, NoSuchThingException 404 and any
		// other exception 500. In the 403 body advices[0] holds the operation and advices[1] the
		// target; in the 404 body advices[1] holds the id. A suppressed exception becomes the
		// second abnormality, and an exception annotated with @ResponseStatus keeps its status.
		mvc.perform(get("/wrong")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.abnormalities[0].advices[0].name").value("name"))
				.andExpect(jsonPath("$.abnormalities[0].advices[0].expected").value("a name"));
		mvc.perform(get("/forbidden")).andExpect(status().isForbidden())
				.andExpect(jsonPath("$.abnormalities[0].advices[0].actual").value("delete"))
				.andExpect(jsonPath("$.abnormalities[0].advices[1].actual").value("book 1"));
		mvc.perform(get("/missing")).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.abnormalities[0].advices[1].actual").value("9"));
		mvc.perform(get("/broken")).andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.abnormalities[0].message").value("broken"))
				.andExpect(jsonPath("$.abnormalities[1].message").value("also broken"));
		mvc.perform(get("/teapot")).andExpect(status().isIAmATeapot());
	}

	@Test
	void answersCreatedWithTheLocation() throws Exception {
		mvc.perform(post("/things")).andExpect(status().isCreated())
				.andExpect(header().string("Location", "http://localhost/things/7"));
	}

	@Test
	void bindsIdsToDomainObjectsThroughBothOverloads() throws Exception {
		// Each converter prefixes its id, so ids 1 and 2 become "thing 1" and "part 2".
		mvc.perform(get("/things/1/parts/2")).andExpect(content().string("\"thing 1, part 2\""));
	}

	@Test
	void bindsAJsonBodyToAnInterface() throws Exception {
		mvc.perform(post("/named").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"a\"}"))
				.andExpect(jsonPath("$.name").value("a"));
	}

	@Test
	void readsAndWritesJavaTimeIgnoringUnknownProperties() throws Exception {
		// The year 2020 is at $.day[0] because the day is written as a JSON array.
		mvc.perform(post("/dated").contentType(MediaType.APPLICATION_JSON).content("{\"day\":\"2020-01-15\",\"unknown\":1}"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.day[0]").value(2020));
	}

	/**
	 * Marked as an Entity so an id converter can be registered for it; Part extends it to show
	 * that the subclass keeps its own converter.
	 */
	static class Thing implements Entity<String, Thing> {
		final String id;

		Thing(final String id) {
			this.id = id;
		}
	}

	static class Part extends Thing {
		Part(final String id) {
			super(id);
		}
	}

	/**
	 * An interface with only a getter; a JSON body can bind to it only through the NamedImpl
	 * mapping.
	 */
	interface Named {
		String getName();
	}

	static class NamedImpl implements Named {
		private String name;

		@Override
		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}
	}

	/**
	 * A bean whose LocalDate field needs the java.time support to be read and written.
	 */
	static class Dated {
		private LocalDate day;

		public LocalDate getDay() {
			return day;
		}

		public void setDay(final LocalDate day) {
			this.day = day;
		}
	}

	/**
	 * Carries its own status, which the mapping test expects the exception adviser to keep.
	 */
	@ResponseStatus(HttpStatus.I_AM_A_TEAPOT)
	static class TeapotException extends RuntimeException {
	}

	@RestController
	static class TestController {

		@GetMapping("/excel")
		Excel excel() {
			final Excel excel = new PoiExcelService().create();
			// One row with cells a and b, in a sheet whose name becomes the download's file name.
			excel.createSheet("report").append(Stream.of("a", "b"));
			return excel;
		}

		@GetMapping("/wrong")
		void wrong() {
			throw new WrongArgException("name", "", "a name");
		}

		@GetMapping("/forbidden")
		void forbidden() {
			throw new OpNotAllowedException("delete", "book 1");
		}

		@GetMapping("/missing")
		void missing() {
			throw new NoSuchThingException("book", "9");
		}

		@GetMapping("/broken")
		void broken() {
			final IllegalStateException e = new IllegalStateException("broken");
			// The suppressed exception is what the body reports as the second abnormality.
			e.addSuppressed(new IllegalArgumentException("also broken"));
			throw e;
		}

		@GetMapping("/teapot")
		void teapot() {
			throw new TeapotException();
		}

		@PostMapping("/things")
		ResponseEntity<Void> create() {
			return SpringMvcHelper.entityWithLocation("7");
		}

		@GetMapping("/things/{thing}/parts/{part}")
		String thingAndPart(@PathVariable final Thing thing, @PathVariable final Part part) {
			// The id fields are package-private, so the nested controller reads them directly.
			return thing.id + ", " + part.id;
		}

		@PostMapping("/named")
		Named named(@RequestBody final Named named) {
			return named;
		}

		@PostMapping("/dated")
		Dated dated(@RequestBody final Dated dated) {
			return dated;
		}
	}

}
