package org.tormera.coherence.cache.example;

/**
 * The getters of Loan, named as the library's enum-taking methods expect: toString is the method.
 */
public enum LoanGetter {
	Book, Reader, Tags;

	@Override
	public String toString() {
		// For example, Book gives "getBook", which must match a method of Loan.
		return "get" + name();
	}
}
