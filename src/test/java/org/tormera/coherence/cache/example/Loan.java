package org.tormera.coherence.cache.example;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Example value: a book lent to a reader, with a set of tags and a date of its own.
 */
public class Loan implements Serializable {
	/**
	 * Serializable so loans can be stored in and moved across the cluster.
	 */
	private static final long serialVersionUID = 1L;
	private final String book;
	private final String reader;
	private final Set<String> tags;
	private final Date date;

	public Loan(String book, String reader, Set<String> tags, Date date) {
		this.book = book;
		this.reader = reader;
		// The set is kept as passed, not copied.
		this.tags = tags;
		this.date = date;
	}

	public String getBook() {
		return book;
	}

	public String getReader() {
		return reader;
	}

	/**
	 * Read by reflection through the name "getTags", so renaming it breaks the extractors.
	 */
	public Set<String> getTags() {
		return tags;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return book + " to " + reader + " " + tags;
	}
}
