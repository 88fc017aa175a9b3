/*
 * Exercises AbstractCache through LoanCache: opening the named cache with its indexes, reads and
 * removals by key, key list and filter, pass-through of entry processors and aggregators, distinct
 * values of a getter, optionally grouped by another getter, and map listener delivery. fill() puts
 * four loans, K1 and K2 of book B1 and K3 and K4 of B2, with overlapping tag sets. The fixture
 * clears the cache after each test.
 */
package org.tormera.coherence.cache.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MultiplexingMapListener;
import com.tangosol.util.aggregator.Count;
import com.tangosol.util.extractor.ReflectionExtractor;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.MapEventFilter;
import com.tangosol.util.processor.ExtractorProcessor;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.tormera.coherence.cache.example.Loan;
import org.tormera.coherence.cache.example.LoanCache;
import org.tormera.coherence.cache.example.LoanCacheFixture;
import org.tormera.coherence.cache.example.LoanGetter;
import org.tormera.coherence.cache.example.LoanKey;

public class AbstractCacheTest extends LoanCacheFixture {
	private static final Date DAY = Date.valueOf("2026-01-05");
	private static final LoanKey K1 = new LoanKey("L1", DAY), K2 = new LoanKey("L2", DAY),
			K3 = new LoanKey("L3", DAY), K4 = new LoanKey("L4", DAY);
	/**
	 * Matches K1 and K2, the two loans of book B1.
	 */
	private static final Filter B1 = new EqualsFilter("getBook", "B1");

	@Before
	public void fill() {
		cache.put(K1, new Loan("B1", "Ann", Set.of("x", "y"), DAY));
		cache.putAll(Map.of(K2, new Loan("B1", "Bob", Set.of("y", "z"), DAY),
				K3, new Loan("B2", "Ann", Set.of("w"), DAY),
				K4, new Loan("B2", "Cid", Set.of(), DAY)));
	}

	@Test
	public void opensTheNamedCacheOnceWithItsIndexesThenReadsAndWritesEntries() {
		AtomicInteger indexesAdded = new AtomicInteger();
		// The anonymous subclass counts calls to addIndexes while still running the inherited
		// index setup.
		LoanCache loans = new LoanCache("loans", true) {
			@Override
			protected void addIndexes(NamedCache namedCache) {
				indexesAdded.incrementAndGet();
				super.addIndexes(namedCache);
			}
		};
		assertSame(loans.getCache(), loans.getCache());
		assertEquals("loans", loans.getCache().getCacheName());
		// getCache was called three times above but addIndexes ran once, so indexes are added only
		// when the named cache is first opened.
		assertEquals(1, indexesAdded.get());

		// This is a second LoanCache object, but it names the same "loans" cache as the fixture,
		// so it sees the four entries fill() put.
		assertEquals(4, loans.size());
		assertEquals(4, loans.values().size());
		assertEquals("Bob", loans.get(K2).getReader());
		assertEquals(Set.of(K1, K3), loans.getAll(List.of(K1, K3)).keySet());
		assertEquals(Set.of(K1, K2), new HashSet<>(loans.keySet(B1)));
		assertEquals(2, loans.entrySet(B1).size());
		assertEquals(Set.of(K1, K2), loans.values(B1).keySet());

		// Removes by key, then by key list, then by filter; Ann's filter then finds only K3
		// because K1 is already gone, which leaves K4.
		loans.remove(K1);
		loans.remove(List.of(K2));
		loans.remove(new EqualsFilter("getReader", "Ann"));
		assertEquals(Set.of(K4), new HashSet<>(loans.keySet(AlwaysFilter.INSTANCE)));
		loans.clearCache();
		assertEquals(0, loans.size());
		// Refills so that clear() is checked on a non-empty cache as well as clearCache().
		fill();
		loans.clear();
		assertEquals(0, loans.size());
	}

	@Test
	public void passesEntryProcessorsAndAggregatorsThrough() {
		assertEquals("Ann", cache.invoke(K1, new ExtractorProcessor("getReader")));
		assertEquals(Map.of(K1, "Ann", K2, "Bob"), cache.invokeAll(List.of(K1, K2), new ExtractorProcessor("getReader")));
		// Count gives 3 over the three listed keys and 2 over the B1 filter.
		assertEquals(3, cache.aggregate(List.of(K1, K2, K3), new Count()));
		assertEquals(2, cache.aggregate(B1, new Count()));
	}

	@Test
	public void givesEachValueOfOneGetterOnce() {
		// The overloads take a plain extractor, a filter with a LoanGetter, a filter with an
		// extractor, a key list with a LoanGetter, or a key list with a getter name.
		assertEquals(Set.of("B1", "B2"), cache.distictValues(new ReflectionExtractor("getBook")));
		assertEquals(Set.of("Ann", "Bob"), cache.distictValues(B1, LoanGetter.Reader));
		assertEquals(Set.of("Ann", "Bob"), cache.distictValues(B1, new ReflectionExtractor("getReader")));
		// K1 and K3 are both Ann's, so the value appears once.
		assertEquals(Set.of("Ann"), cache.distictValues(List.of(K1, K3), LoanGetter.Reader));
		assertEquals(Set.of("B1", "B2"), cache.distictValues(List.of(K1, K3), "getBook"));
	}

	@Test
	public void mergesTheElementsOfEverySetValueOnce() {
		// B1's tag sets {x, y} and {y, z} merge into {x, y, z}, with y counted once.
		assertEquals(Set.of("x", "y", "z"), cache.distictSetValues(B1, LoanGetter.Tags));
		assertEquals(Set.of("w", "x", "y", "z"), cache.distictSetValues(AlwaysFilter.INSTANCE, new ReflectionExtractor("getTags")));
		// K4's empty tag set adds nothing to the result.
		assertEquals(Set.of("w", "x", "y"), cache.distictSetValues(List.of(K1, K3, K4), LoanGetter.Tags));
	}

	@Test
	public void groupsDistinctValuesAndSetValuesByAnotherGetter() {
		List<LoanKey> all = List.of(K1, K2, K3, K4);
		Map<String, Set<String>> readers = Map.of("B1", Set.of("Ann", "Bob"), "B2", Set.of("Ann", "Cid"));
		// The three-argument form collects the first getter's values under each value of the
		// second: B1 gives Ann and Bob, B2 gives Ann and Cid.
		assertEquals(readers, cache.distictValues(AlwaysFilter.INSTANCE, LoanGetter.Reader, LoanGetter.Book));
		assertEquals(readers, cache.distictValues(all, LoanGetter.Reader, LoanGetter.Book));
		// each group holds only its own set elements, not the union of all groups
		Map<String, Set<String>> tags = Map.of("B1", Set.of("x", "y", "z"), "B2", Set.of("w"));
		assertEquals(tags, cache.distictSetValues(AlwaysFilter.INSTANCE, LoanGetter.Tags, LoanGetter.Book));
		assertEquals(tags, cache.distictSetValues(all, LoanGetter.Tags, LoanGetter.Book));
	}

	@Test
	public void deliversEventsToListenersUntilTheyAreRemoved() throws InterruptedException {
		cache.addIndex(new ReflectionExtractor("getReader"));
		// E_ALL passes every kind of event, insert, update or delete, for entries that match the
		// B1 filter.
		Filter b1Events = new MapEventFilter(MapEventFilter.E_ALL, B1);
		Counter all = new Counter(), filteredLite = new Counter(), filtered = new Counter(), keyLite = new Counter(), key = new Counter();
		cache.addMapListener(all);
		cache.addMapListener(filteredLite, b1Events, true);
		cache.addMapListener(filtered, b1Events);
		cache.addMapListener(keyLite, K1, true);
		cache.addMapListener(key, K1);
		cache.put(K3, new Loan("B2", "Bob", Set.of(), DAY));
		cache.put(K1, new Loan("B1", "Bob", Set.of(), DAY));
		// all sees both puts; the two filtered listeners see only the K1 put, since K3 stays in
		// B2; the two key listeners see only K1. Lite and standard registrations count the same.
		List<Integer> expected = List.of(2, 1, 1, 1, 1);
		assertEquals(expected, Counter.await(expected, all, filteredLite, filtered, keyLite, key));

		cache.removeMapListener(all);
		cache.removeMapListener(filteredLite, b1Events);
		cache.removeMapListener(filtered, b1Events);
		cache.removeMapListener(keyLite, K1);
		cache.removeMapListener(key, K1);
		Counter after = new Counter();
		cache.addMapListener(after);
		// Only the new listener should count these two puts; the removed ones must stay at their
		// earlier counts.
		cache.put(K1, new Loan("B1", "Cid", Set.of(), DAY));
		// events come in order, so the first has reached every listener once the second is here
		cache.put(K1, new Loan("B1", "Ann", Set.of(), DAY));
		assertEquals(List.of(2), Counter.await(List.of(2), after));
		// The removed listeners still hold the first counts, so await returns at once.
		assertEquals(expected, Counter.await(expected, all, filteredLite, filtered, keyLite, key));
	}

	/**
	 * Counts the events it gets; they arrive in order on Coherence's event thread.
	 */
	private static class Counter extends MultiplexingMapListener {
		/**
		 * Atomic because events arrive on Coherence's event thread while the test thread reads the
		 * count.
		 */
		private final AtomicInteger events = new AtomicInteger();

		@Override
		protected void onMapEvent(MapEvent event) {
			events.incrementAndGet();
		}

		/**
		 * Polls up to 100 times at 50 ms, about five seconds in all, and returns the last counts,
		 * so a failed assertion shows what actually arrived.
		 */
		static List<Integer> await(List<Integer> expected, Counter... counters) throws InterruptedException {
			List<Integer> counts = counts(counters);
			for (int i = 0; i < 100 && !counts.equals(expected); i++) {
				Thread.sleep(50);
				counts = counts(counters);
			}
			return counts;
		}

		private static List<Integer> counts(Counter... counters) {
			return Arrays.stream(counters).map(c -> c.events.get()).toList();
		}
	}
}
