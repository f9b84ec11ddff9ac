package me.selrovex.example;

import java.time.LocalDate;

import me.selrovex.biz.Entity;

/**
 * A book, known by its id.
 */
public interface Book extends Entity<String, Book> {

	String getId();

	/**
	 * Called only by BookController.create, which replaces any id sent in the request body.
	 */
	void setId(String id);

	String getName();

	LocalDate getPublished();

}
