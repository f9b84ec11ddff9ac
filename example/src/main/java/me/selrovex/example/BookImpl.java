/*
 * Mutable bean behind Book; its setters let Jackson fill name and published from a JSON body once
 * Book is mapped to this class.
 */
package me.selrovex.example;

import java.time.LocalDate;

public class BookImpl implements Book {
	private String id;
	private String name;
	private LocalDate published;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public LocalDate getPublished() {
		return published;
	}

	public void setPublished(final LocalDate published) {
		this.published = published;
	}

}
