package org.tormera.coherence.cache.example;

import org.tormera.coherence.cache.entity.AbstractDateSensitiveCache;

/**
 * Example cache of loans, dated by their key or, with keyBased false, by their value.
 */
public class LoanCache extends AbstractDateSensitiveCache<LoanKey, Loan> {
	private final String cacheName;

	public LoanCache(String cacheName, boolean keyBased) {
		// Passing true dates entries by LoanKey.getDate, and false by Loan.getDate.
		super(keyBased);
		this.cacheName = cacheName;
	}

	@Override
	public String getCacheName() {
		return cacheName;
	}
}
