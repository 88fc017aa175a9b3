/*
 * Checks LoanCountTask on the cluster's invocation service, and its result and parameters after a
 * POF round trip. fill() puts three loans: L1 and L2 of book B1, and L3 of B2.
 */
package org.tormera.coherence.cache.invocation;

import static org.junit.Assert.assertEquals;

import com.tangosol.io.pof.PortableObjectSerializer;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.InvocationService;
import com.tangosol.util.ExternalizableHelper;

import java.sql.Date;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.tormera.coherence.cache.example.Loan;
import org.tormera.coherence.cache.example.LoanCacheFixture;
import org.tormera.coherence.cache.example.LoanCountTask;
import org.tormera.coherence.cache.example.LoanKey;

public class AbstractRemoteTaskTest extends LoanCacheFixture {
	private static final Date DAY = Date.valueOf("2026-01-05");

	@Before
	public void fill() {
		cache.put(new LoanKey("L1", DAY), new Loan("B1", "Ann", Set.of(), DAY));
		cache.put(new LoanKey("L2", DAY), new Loan("B1", "Bob", Set.of(), DAY));
		cache.put(new LoanKey("L3", DAY), new Loan("B2", "Ann", Set.of(), DAY));
	}

	@Test
	public void runsOnTheClusterAndHandsBackItsResult() {
		InvocationService service = (InvocationService) CacheFactory.ensureCluster().ensureService("InvocationService", InvocationService.TYPE_DEFAULT);
		service.start();
		// The task runs against the shared "loans" cache and finds L1 and L2 for B1; the test
		// expects a single member's result.
		assertEquals(List.of(2), List.copyOf(service.query(new LoanCountTask("loans", "B1"), null).values()));
	}

	@Test
	public void carriesItsResultAndParametersThroughPof() {
		SimplePofContext context = new SimplePofContext();
		// PortableObjectSerializer makes the task write and read itself, so the round trip shows
		// what AbstractRemoteTask carries.
		context.registerUserType(1000, LoanCountTask.class, new PortableObjectSerializer(1000));
		LoanCountTask task = new LoanCountTask("loans", "B2");
		// Running locally first computes the result, 1 for B2's L3, so the serialized copy has a
		// result to carry.
		task.run();
		LoanCountTask copy = ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(task, context), context);
		assertEquals(1, copy.getResult());
		// Removing L3 leaves B2 with no loans, so a fresh execute on the copy must count 0.
		cache.remove(new LoanKey("L3", DAY));
		// the copy counts again with the cache name and book it was given
		assertEquals(Integer.valueOf(0), copy.execute());
	}
}
