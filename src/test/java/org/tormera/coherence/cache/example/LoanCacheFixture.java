package org.tormera.coherence.cache.example;

import com.tangosol.net.CacheFactory;

import org.junit.After;
import org.junit.AfterClass;

/**
 * The tests' key-dated loan cache, emptied after each test; the cluster stops after each class.
 */
public abstract class LoanCacheFixture {
	/**
	 * JUnit makes a new test instance per method, but all of them share the entries of the cache
	 * named "loans".
	 */
	protected final LoanCache cache = new LoanCache("loans", true);

	@After
	public void clear() {
		cache.clear();
	}

	@AfterClass
	public static void shutdown() {
		// Runs once per class, so each test class joins the cluster afresh.
		CacheFactory.shutdown();
	}
}
