/*
 * Static helpers for setting up Spring MVC: building a 201 Created reply, registering converters
 * that turn a request string id into a domain entity, and tuning Jackson object mappers. They keep
 * no state of their own. Each setup helper changes only the registry, mapper or converter list
 * passed to it, so it affects only the objects it is handed.
 */
package me.selrovex.support.web.spring.mvc;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.List;
import java.util.function.Function;

import me.selrovex.biz.Entity;

import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public interface SpringMvcHelper {

	static ResponseEntity<Void> entityWithLocation(final String id) {
		// The Location header is the current request URI with "/{id}" appended and expanded. A
		// POST to /users with id "42" gives status 201, Location /users/42 and an empty body.
		return ResponseEntity.created(ServletUriComponentsBuilder.fromCurrentRequest().path("/{id}").buildAndExpand(id).toUri()).build();
	}

	static <T extends Entity<?, ?>> void addIdToDomainConverter(final FormatterRegistry registry, final Class<T> domainClass,
	                                                            final Converter<String, T> idToDomainConverter) {
		// Registered as String to domainClass, so a controller parameter of that entity type can
		// be bound from an id given in the path or query string.
		registry.addConverter(String.class, domainClass, idToDomainConverter);
	}

	static <T extends Entity<?, ?>> void addIdToDomainConverter(final FormatterRegistry registry, final Class<T> domainClass,
	                                                            final Function<String, T> idToDomainConverter) {
		// The cast turns the Function into a Converter and picks the other overload. Without it, a
		// bare method reference would fit both overloads.
		addIdToDomainConverter(registry, domainClass, (Converter<String, T>) idToDomainConverter::apply);
	}

	static <I> void jacksonSupportDeserializeInterface(final ObjectMapper objectMapper, final Class<I> interfaceClass,
	                                                   final Class<? extends I> implClass) {
		final SimpleModule simpleModule = new SimpleModule();
		// When a JSON property is declared as interfaceClass, Jackson will build an implClass
		// instance for it.
		simpleModule.addAbstractTypeMapping(interfaceClass, implClass);
		objectMapper.registerModule(simpleModule);
	}

	static void jacksonSupportJavaTime(final List<HttpMessageConverter<?>> converters) {
		// Only MappingJackson2HttpMessageConverter entries are changed and every other converter
		// is left as it is; if the list holds none, nothing changes.
		converters.stream().filter(MappingJackson2HttpMessageConverter.class::isInstance).map(converter -> ((MappingJackson2HttpMessageConverter) converter).getObjectMapper()).forEach(objectMapper -> {
			// JSON properties with no matching field are ignored instead of failing the request,
			// and JavaTimeModule adds support for java.time types.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			objectMapper.registerModule(new JavaTimeModule());
		});
	}

}
