/*
 * Runs the library end to end against a cluster. It fills a key-dated "loans" cache with five
 * loans over three days, prints the date queries and the distinct values for DAY1, both plain and
 * grouped by book, and walks a book-then-reader tree. It then counts B1's loans with a
 * LoanCountTask on the invocation service, evicts days and shuts the cluster down.
 */
package org.tormera.coherence.cache.example;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.InvocationService;

import java.sql.Date;
import java.util.Set;

import org.tormera.coherence.cache.cachetree.ICacheTreeNode;
import org.tormera.coherence.cache.cachetree.TreeModel;

/**
 * The library's caller: fills a loan cache over three days and prints what each job gives.
 */
public class Example {
	static final Date DAY1 = Date.valueOf("2026-01-05");
	static final Date DAY2 = Date.valueOf("2026-01-06");
	static final Date DAY3 = Date.valueOf("2026-01-07");

	public static void main(String[] args) {
		LoanCache loans = new LoanCache("loans", true);
		loans.put(new LoanKey("L1", DAY1), new Loan("B1", "Ann", Set.of("x", "y"), DAY1));
		loans.put(new LoanKey("L2", DAY1), new Loan("B1", "Bob", Set.of("y", "z"), DAY1));
		loans.put(new LoanKey("L3", DAY1), new Loan("B2", "Ann", Set.of("w"), DAY1));
		loans.put(new LoanKey("L4", DAY2), new Loan("B2", "Cid", Set.of(), DAY2));
		// L5 is the only loan on DAY3, and L4 is the only one on DAY2.
		loans.put(new LoanKey("L5", DAY3), new Loan("B3", "Bob", Set.of("x"), DAY3));

		System.out.println("effective dates: " + loans.getSortedEffectiveDates());
		System.out.println("earliest: " + loans.getEarliestEffectiveDate() + ", latest: " + loans.getLatestEffectiveDate());
		System.out.println("keys on " + DAY1 + ": " + loans.getKeysForDate(DAY1));
		System.out.println("values on " + DAY1 + ": " + loans.getValuesForDate(DAY1));
		System.out.println("readers on " + DAY1 + ": " + loans.distictValuesForDate(DAY1, LoanGetter.Reader));
		System.out.println("tags on " + DAY1 + ": " + loans.distictSetValuesForDate(DAY1, LoanGetter.Tags));
		System.out.println("readers by book on " + DAY1 + ": "
				+ loans.distictValues(loans.getEffectiveDateFilter(DAY1), LoanGetter.Reader, LoanGetter.Book));
		System.out.println("tags by book on " + DAY1 + ": "
				+ loans.distictSetValues(loans.getEffectiveDateFilter(DAY1), LoanGetter.Tags, LoanGetter.Book));

		System.out.println("tree by book, then reader:");
		// The first level groups by book; each book node's children group its loans by reader.
		for (ICacheTreeNode<LoanKey, Loan> book : new TreeModel<LoanKey, Loan>(loans).getRootNode(new String[] {"getBook", "getReader"}).getChildNodes()) {
			System.out.println("  " + book.getExtractedValue() + " " + book.getKeys());
			for (ICacheTreeNode<LoanKey, Loan> reader : book.getChildNodes()) {
				System.out.println("    " + reader.getExtractedValue() + " " + reader.getKeys());
			}
		}

		InvocationService service = (InvocationService) CacheFactory.ensureCluster().ensureService("InvocationService", InvocationService.TYPE_DEFAULT);
		service.start();
		// A null member set sends the task to every member running the service, and the resulting
		// map holds one count per member.
		System.out.println("loans of B1, counted by a remote task: " + service.query(new LoanCountTask("loans", "B1"), null).values());

		loans.evictDay(DAY3);
		// Evicting DAY3 removes L5, so the key list for DAY3 is empty and four loans remain.
		System.out.println("after evictDay(" + DAY3 + "): " + loans.getKeysForDate(DAY3) + ", " + loans.size() + " left");
		loans.evictDaysOlderOrEquals(DAY1);
		// Evicting DAY1 and earlier removes L1 to L3, which leaves only L4.
		System.out.println("after evictDaysOlderOrEquals(" + DAY1 + "): " + loans.values());
		CacheFactory.shutdown();
	}
}
