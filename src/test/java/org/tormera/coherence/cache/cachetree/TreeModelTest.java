/*
 * Checks that TreeModel groups the cache's entries into a tree with one level per getter name or
 * extractor, each node holding the keys and values that share the extracted values along its path.
 * fill() puts three loans on one day: two lent from book B2 and one from B10, two to Ann and one
 * to Bob. The first test walks book then reader; the second uses a single reader level given as an
 * extractor list.
 */
package org.tormera.coherence.cache.cachetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.ReflectionExtractor;

import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.tormera.coherence.cache.example.Loan;
import org.tormera.coherence.cache.example.LoanCacheFixture;
import org.tormera.coherence.cache.example.LoanKey;

public class TreeModelTest extends LoanCacheFixture {
	private static final Date DAY = Date.valueOf("2026-01-05");
	private static final LoanKey K1 = new LoanKey("L1", DAY), K2 = new LoanKey("L2", DAY), K3 = new LoanKey("L3", DAY);
	/**
	 * The model is built before fill() runs yet finds all three entries, so it reads the cache
	 * when nodes are asked for rather than when it is constructed.
	 */
	private final TreeModel<LoanKey, Loan> tree = new TreeModel<>(cache);

	@Before
	public void fill() {
		cache.put(K1, new Loan("B2", "Bob", Set.of(), DAY));
		cache.put(K2, new Loan("B10", "Ann", Set.of(), DAY));
		cache.put(K3, new Loan("B2", "Ann", Set.of(), DAY));
	}

	@Test
	public void browsesEntriesGroupedLevelByLevel() {
		ICacheTreeNode<LoanKey, Loan> root = tree.getRootNode(new String[] {"getBook", "getReader"});
		assertEquals(Set.of(K1, K2, K3), new HashSet<>(root.getKeys()));
		List<ICacheTreeNode<LoanKey, Loan>> books = root.getChildNodes();
		// Children come back sorted by their extracted value as strings, so "B10" comes before
		// "B2" because '1' sorts below '2'.
		assertEquals(List.of("B10", "B2"), values(books));
		// Index 1 is therefore B2, which holds K1 (Bob) and K3 (Ann).
		ICacheTreeNode<LoanKey, Loan> b2 = books.get(1);
		assertEquals(Set.of(K1, K3), new HashSet<>(b2.getKeys()));
		assertEquals(Set.of(K1, K3), b2.getValues().keySet());
		assertNotEquals(root.getId(), b2.getId());

		List<ICacheTreeNode<LoanKey, Loan>> readers = b2.getChildNodes();
		assertEquals(List.of("Ann", "Bob"), values(readers));
		// Under B2, Ann has only K3: K2 is also Ann's but sits under B10, so each child is
		// narrowed to its parent's keys.
		assertEquals(Set.of(K3), new HashSet<>(readers.get(0).getKeys()));
		// A node at the last level gives an empty list, not null.
		assertEquals(List.of(), readers.get(0).getChildNodes());
	}

	@Test
	public void aNodeAtTheLastLevelHasNoChildren() {
		List<ValueExtractor> byReader = List.of(new ReflectionExtractor("getReader"));
		List<ICacheTreeNode<LoanKey, Loan>> readers = tree.getRootNode(byReader).getChildNodes();
		assertEquals(List.of("Ann", "Bob"), values(readers));
		// With reader as the only level, Ann's node gathers K2 and K3 across both books.
		assertEquals(Set.of(K2, K3), readers.get(0).getValues().keySet());
		assertEquals(List.of(), readers.get(0).getChildNodes());
	}

	private static List<Object> values(List<ICacheTreeNode<LoanKey, Loan>> nodes) {
		return nodes.stream().map(ICacheTreeNode::getExtractedValue).toList();
	}
}
