/*
 * Checks date lookups and eviction in both modes of AbstractDateSensitiveCache: the fixture's
 * cache is dated by each key's date, and byValue by each Loan's own date. fill() puts the same
 * four loans into both. By key, K1 and K2 fall on DAY1, K3 on DAY2 and K4 on DAY3. By value, K1
 * and K2 fall on DAY3, K3 on DAY2 and K4 on DAY1.
 */
package org.tormera.coherence.cache.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tormera.coherence.cache.example.Loan;
import org.tormera.coherence.cache.example.LoanCache;
import org.tormera.coherence.cache.example.LoanCacheFixture;
import org.tormera.coherence.cache.example.LoanGetter;
import org.tormera.coherence.cache.example.LoanKey;

public class AbstractDateSensitiveCacheTest extends LoanCacheFixture {
	private static final Date DAY1 = Date.valueOf("2026-01-05"), DAY2 = Date.valueOf("2026-01-06"),
			DAY3 = Date.valueOf("2026-01-07");
	// each key is dated a day other than its value, so the two kinds of cache find other entries
	private static final LoanKey K1 = new LoanKey("L1", DAY1), K2 = new LoanKey("L2", DAY1),
			K3 = new LoanKey("L3", DAY2), K4 = new LoanKey("L4", DAY3);
	private final LoanCache byValue = new LoanCache("loans-by-value", false);

	@Before
	public void fill() {
		for (LoanCache loans : List.of(cache, byValue)) {
			loans.put(K1, new Loan("B1", "Ann", Set.of("x", "y"), DAY3));
			loans.put(K2, new Loan("B1", "Bob", Set.of("y", "z"), DAY3));
			loans.put(K3, new Loan("B2", "Ann", Set.of("w"), DAY2));
			loans.put(K4, new Loan("B2", "Cid", Set.of(), DAY1));
		}
	}

	@After
	public void clearByValue() {
		byValue.clear();
	}

	@Test
	public void findsAndEvictsEntriesByTheDateOfTheirKey() {
		assertEquals(Set.of(DAY1, DAY2, DAY3), cache.getEffectiveDates());
		assertEquals(List.of(DAY1, DAY2, DAY3), new ArrayList<>(cache.getSortedEffectiveDates()));
		assertEquals(DAY1, cache.getEarliestEffectiveDate());
		assertEquals(DAY3, cache.getLatestEffectiveDate());
		assertEquals(Set.of(K1, K2), new HashSet<>(cache.getKeysForDate(DAY1)));
		assertEquals(Set.of(K3), new HashSet<>(cache.keySet(cache.getEffectiveDateFilter(DAY2))));
		assertEquals(List.of("Ann", "Bob"), readers(cache.getValuesForDate(DAY1)));
		assertEquals(Set.of("Ann", "Bob"), cache.distictValuesForDate(DAY1, LoanGetter.Reader));
		assertEquals(Set.of("x", "y", "z"), cache.distictSetValuesForDate(DAY1, LoanGetter.Tags));

		cache.evictDay(DAY1);
		assertEquals(Set.of(DAY2, DAY3), cache.getEffectiveDates());
		// DAY1 is already evicted, so this removes K3 on DAY2 and leaves only K4.
		cache.evictDaysOlderOrEquals(DAY2);
		assertEquals(Set.of(K4), cache.values(AbstractCache.PRESENT_FILTER).keySet());
	}

	@Test
	public void findsAndEvictsEntriesByTheDateOfTheirValue() {
		// K4's value is dated DAY1, the earliest of the value dates.
		assertEquals(DAY1, byValue.getEarliestEffectiveDate());
		assertEquals(Set.of(K1, K2), new HashSet<>(byValue.getKeysForDate(DAY3)));
		assertEquals(List.of("Ann", "Bob"), readers(byValue.getValuesForDate(DAY3)));
		assertEquals(Set.of("w"), byValue.distictSetValuesForDate(DAY2, LoanGetter.Tags));

		// Removes K1 and K2, so DAY2, from K3, becomes the latest date.
		byValue.evictDay(DAY3);
		assertEquals(DAY2, byValue.getLatestEffectiveDate());
		// Removes K4, dated DAY1, and leaves K3.
		byValue.evictDaysOlderOrEquals(DAY1);
		assertEquals(Set.of(K3), byValue.values(AbstractCache.PRESENT_FILTER).keySet());
	}

	@Test
	public void anEmptyCacheHasNoEarliestOrLatestDate() {
		cache.clear();
		// With no entries, both the earliest and the latest date throw rather than return null.
		assertThrows(NoSuchElementException.class, cache::getEarliestEffectiveDate);
		assertThrows(NoSuchElementException.class, cache::getLatestEffectiveDate);
	}

	/**
	 * Sorted so that the assertions do not depend on the order in which the cache returns values.
	 */
	private static List<String> readers(Collection<Loan> loans) {
		return loans.stream().map(Loan::getReader).sorted().toList();
	}
}
