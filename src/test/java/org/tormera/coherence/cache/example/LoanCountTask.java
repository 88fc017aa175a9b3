package org.tormera.coherence.cache.example;

import com.tangosol.net.CacheFactory;
import com.tangosol.util.filter.EqualsFilter;

import org.tormera.coherence.cache.invocation.AbstractRemoteTask;

/**
 * Example remote task: counts the loans of one book in a named cache, both given as parameters.
 */
public class LoanCountTask extends AbstractRemoteTask<Integer> {
	private static final long serialVersionUID = 1L;

	/**
	 * Needed so the serializer can create an instance before reading its state.
	 */
	public LoanCountTask() {
	}

	public LoanCountTask(String cacheName, String book) {
		addParameter("cache", cacheName);
		addParameter("book", book);
	}

	@Override
	public Integer execute() {
		String cacheName = getParameter("cache");
		// Opens the cache by name on whichever member runs the task.
		return CacheFactory.getCache(cacheName).keySet(new EqualsFilter("getBook", getParameter("book"))).size();
	}
}
