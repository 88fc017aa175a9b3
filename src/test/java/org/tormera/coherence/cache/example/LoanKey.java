/*
 * A cache key made of a loan id and the day it is dated on. Equality and hash both use the id and
 * the date, so the same id on two days makes two separate entries.
 */
package org.tormera.coherence.cache.example;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Example key: a loan id and the day it is dated on.
 */
public class LoanKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final Date date;

	public LoanKey(String id, Date date) {
		this.id = id;
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LoanKey && id.equals(((LoanKey) o).id) && date.equals(((LoanKey) o).date);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, date);
	}

	@Override
	public String toString() {
		return id + "@" + date;
	}
}
