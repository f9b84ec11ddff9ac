/*
 * Serves books over REST from an in-memory map, with ids drawn from a counter when a book is
 * created. A created book is validated, given the next id, stored, and answered with its location;
 * a path id reaches get already bound to a Book through find, which the application registers as
 * the id converter. Listing filters stored books by a date range parsed from the request
 * parameter, and the Excel endpoint exports every stored book as one sheet. Deleting is always
 * refused.
 */
package me.selrovex.example;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import me.selrovex.support.office.excel.Excel;
import me.selrovex.support.office.excel.poi.PoiExcelService;
import me.selrovex.support.web.spring.mvc.SpringMvcHelper;
import me.selrovex.u8d35u9633DearSun.exception.NoSuchThingException;
import me.selrovex.u8d35u9633DearSun.exception.OpNotAllowedException;
import me.selrovex.u8d35u9633DearSun.exception.WrongArgException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Keeps books in memory.
 */
@RestController
@RequestMapping("/books")
public class BookController {

	/**
	 * Books keyed by their id string; the concurrent map lets simultaneous requests read and write
	 * without extra locking.
	 */
	private final Map<String, Book> books = new ConcurrentHashMap<>();
	/**
	 * Starts at 0, so incrementAndGet gives the first book id "1", the second "2", and so on.
	 */
	private final AtomicLong lastId = new AtomicLong();

	/**
	 * @return the book with that id, or null; path ids bind to books with it
	 */
	public Book find(final String id) {
		return books.get(id);
	}

	@PostMapping
	public ResponseEntity<Void> create(@RequestBody final Book book) {
		// The null check comes first because isBlank on a null name would throw
		// NullPointerException instead of WrongArgException.
		if (book.getName() == null || book.getName().isBlank()) {
			throw new WrongArgException("name", book.getName(), "a name that is not blank");
		}
		// Any id sent in the body is overwritten, so the third book created gets "3" whatever the
		// client sent.
		book.setId(String.valueOf(lastId.incrementAndGet()));
		books.put(book.getId(), book);
		return SpringMvcHelper.entityWithLocation(book.getId());
	}

	@GetMapping("/{id}")
	public Book get(@PathVariable final String id, @PathVariable(name = "id", required = false) final Book book) {
		// find returns null for an unknown id, and required = false lets that null through so it
		// becomes NoSuchThingException here.
		if (book == null) {
			throw new NoSuchThingException("book", id);
		}
		return book;
	}

	@DeleteMapping("/{id}")
	public void delete(@PathVariable final String id) {
		throw new OpNotAllowedException("delete", "book " + id);
	}

	@GetMapping
	public List<Book> publishedIn(@RequestParam final Range<Date> published) {
		// Books with no published date are left out; the date is taken at start of day in the
		// system zone so it compares with Range<Date>, e.g. 2020-01-15 falls inside
		// [2020-01-01,2020-02-01).
		return books.values().stream()
				.filter(e -> e.getPublished() != null && published.contains(Date.from(e.getPublished().atStartOfDay(ZoneId.systemDefault()).toInstant())))
				.collect(Collectors.toList());
	}

	@GetMapping("/excel")
	public Excel excel() {
		final Excel excel = new PoiExcelService().create();
		// ImmutableMap keeps insertion order, so the title row reads Id, Name, Published and each
		// value comes from the field of that name.
		excel.createSheet("books").append(books.values().stream(), ImmutableMap.of("Id", "id", "Name", "name", "Published", "published"));
		return excel;
	}

}
