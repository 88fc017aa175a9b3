/*
 * Base ICache implementation that forwards operations to a Coherence NamedCache looked up by the
 * subclass's cache name. getCache is the single entry point: it fetches the NamedCache on first
 * use and runs the subclass addIndexes hook once, so the first call to any delegating method
 * triggers both. On top of plain delegation it adds key-by-key removal with logging, filter-to-map
 * value lookup, and plain and grouped distinct-value aggregations. Their extractors can be given
 * as extractors, strings, or enum constants whose toString is a method name.
 */
package org.tormera.coherence.cache.entity;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapListener;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.aggregator.DistinctValues;
import com.tangosol.util.aggregator.GroupAggregator;
import com.tangosol.util.filter.PresentFilter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.tormera.coherence.cache.entity.aggregator.DistinctSetValuesAggregator;

public abstract class AbstractCache<K, V> implements ICache<K, V> {
    private static final Logger LOG = Logger.getLogger(AbstractCache.class);
	protected final static Filter PRESENT_FILTER = new PresentFilter();
	private NamedCache namedCache;
	/**
	 * Guards the addIndexes hook so it runs once per instance rather than on each getCache call.
	 */
	private boolean indexAdded = false;
	
	public abstract String getCacheName();
	
	/**
	 * Called by getCache with the freshly looked-up cache; implementations must add indexes
	 * through addIndex(ValueExtractor, NamedCache), not through getCache.
	 */
	protected abstract void addIndexes(NamedCache namedCache);
	
	@Override
	public void addIndex(ValueExtractor valueExtractor) {
		// Adds an unordered index (false) with no comparator, going through getCache so the lookup
		// and the addIndexes hook run first if they have not yet.
		getCache().addIndex(valueExtractor, false, null);
	}

	@Override
	public void addMapListener(MapListener mapListener) {
		getCache().addMapListener(mapListener);
	}
	
	@Override
	public void addMapListener(MapListener mapListener, Filter filter, boolean lite) {
		getCache().addMapListener(mapListener, filter, lite);
	}

	@Override
	public void addMapListener(MapListener mapListener, K key, boolean lite) {
		getCache().addMapListener(mapListener, key, lite);
	}

	@Override
	public void addMapListener(MapListener mapListener, Filter filter) {
		// Non-lite registration: events are delivered with old and new values rather than in lite
		// form.
		addMapListener(mapListener, filter, false);
	}

	@Override
	public void addMapListener(MapListener mapListener, K key) {
		addMapListener(mapListener, key, false);
		
	}

	@Override
	public void removeMapListener(MapListener mapListener) {
		getCache().removeMapListener(mapListener);
	}
	
	@Override
	public void removeMapListener(MapListener mapListener, K key) {
		getCache().removeMapListener(mapListener, key);
		
	}
	
	
	@Override
	public void removeMapListener(MapListener mapListener, Filter filter) {
		getCache().removeMapListener(mapListener, filter);
	}
	@Override
	public void remove(Filter filter) {
		// Two steps: the filter is first resolved to keys, then each key is removed one by one
		// through remove(Collection).
		Set<K> keysToBeRemoved = keySet(filter);
		remove(keysToBeRemoved);
	}

	@Override
	public void remove(K key) {
		getCache().remove(key);
	}
	
	@Override
	public void remove(Collection<K> keys) {
		// The log reports the key count, so an empty collection logs 0 and removes nothing.
		LOG.info("removing " + keys.size() + " from " + getCacheName());
		NamedCache cache = getCache();
		for (Object key: keys) {
			cache.remove(key);
		}
	}
	
	/**
	 * Same effect as clear(), but logged.
	 */
	public void clearCache() {
		LOG.info("Clearing cache " + getCacheName());
		getCache().clear();
	}

	@Override
	public Set<K> keySet(Filter filter) {
		return getCache().keySet(filter);
	}
	
	@Override
	public Collection<Map.Entry<K, V>> entrySet(Filter filter) {
		return getCache().entrySet(filter);
	}
	
	@Override
	public Map<K, V> values(Filter filter) {
		// Resolves the filter to keys, then fetches them with getAll, returning a key-to-value map
		// rather than a plain value collection.
		Collection<K> keys = getCache().keySet(filter);
		return getCache().getAll(keys);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<V> values() {
		return getCache().values();
	}

	@Override
	public void clear() {
		getCache().clear();
	}

	@Override
	public int size() {
		return getCache().size();
	}

	@Override
	public NamedCache getCache() {
		// The NamedCache reference is kept after the first lookup, so getCacheName is read only
		// once per instance.
		if (namedCache == null) {
			namedCache = CacheFactory.getCache(getCacheName());
		}
		// The flag is set after the hook returns, which is why addIndexes must not call getCache:
		// it would see indexAdded still false and re-enter the hook.
		if (!indexAdded) {
			addIndexes(namedCache);
			indexAdded = true;
		}
		return namedCache;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V get(K key) {
		return (V) getCache().get(key);
	}
	
	@Override
	public Map<K, V> getAll(Collection<K> keys) {
		return getCache().getAll(keys);
	}

	@Override
	public void put(K key, V value) {
		getCache().put(key, value);
	}

	@Override
	public void putAll(Map<K, V> map) {
		getCache().putAll(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictValues(ValueExtractor valueExtractor) {
		// A typed null is passed so the call binds to aggregate(Filter, EntryAggregator) rather
		// than the key-collection overload.
		Filter f = null;
		return (Collection<E>) getCache().aggregate(f, new DistinctValues(valueExtractor));
	}
	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictValues(Filter filter, Enum<?> extractMethodName) {
		// The enum constant's toString is taken as the method name for DistinctValues; a constant
		// getDesk aggregates the distinct results of calling getDesk on each selected value.
		return (Collection<E>) getCache().aggregate(filter, new DistinctValues(extractMethodName.toString()));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictValues(Filter filter, ValueExtractor valueExtractor) {
		return (Collection<E>) getCache().aggregate(filter, new DistinctValues(valueExtractor));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictSetValues(Filter filter, Enum<?> setExtractMethodName) {
		return (Collection<E>) getCache().aggregate(filter, new DistinctSetValuesAggregator(setExtractMethodName.toString()));
	}

	/**
	 * Unlike its neighbours, this overload is not declared in ICache, so it is reachable only
	 * through AbstractCache or a subclass.
	 */
	public <E> Collection<E> distictSetValues(Filter filter, ValueExtractor valueExtractor) {
		return (Collection<E>) getCache().aggregate(filter, new DistinctSetValuesAggregator(valueExtractor));
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictValues(Collection<K> keys, Enum<?> extractMethodName) {
		// Key-based variants aggregate only the given keys instead of querying by filter.
		return (Collection<E>) getCache().aggregate(keys, new DistinctValues(extractMethodName.toString()));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictValues(Collection<K> keys, String extractMethodName) {
		return (Collection<E>) getCache().aggregate(keys, new DistinctValues(extractMethodName));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> distictSetValues(Collection<K> keys, Enum<?> setExtractMethodName) {
		return (Collection<E>) getCache().aggregate(keys, new DistinctSetValuesAggregator(setExtractMethodName.toString()));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <G, E> Map<G, Collection<E>> distictValues(Filter filter, Enum<?> extractMethodName, Enum<?> groupByExtractMethodName) {
		// Returns one distinct-value collection per group: with group getDesk and extract
		// getTrader the result looks like {FX=[a, b], Rates=[c]}.
		GroupAggregator groupAggregator = getDistinctGroupByAggregator(extractMethodName, groupByExtractMethodName);
		return (Map<G, Collection<E>>) getCache().aggregate(filter, groupAggregator);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <G, E> Map<G, Collection<E>> distictSetValues(Filter filter, Enum<?> setExtractMethodName, 
			Enum<?> groupByExtractMethodName) {
		GroupAggregator groupSetAggregator = getDistinctSetGroupByAggregator(setExtractMethodName, groupByExtractMethodName);
		return (Map<G, Collection<E>>) getCache().aggregate(filter, groupSetAggregator);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <G, E> Map<G, Collection<E>> distictValues(Collection<K> keys, Enum<?> extractMethodName, Enum<?> groupByExtractMethodName) {
		GroupAggregator groupAggregator = getDistinctGroupByAggregator(extractMethodName, groupByExtractMethodName);
		return (Map<G, Collection<E>>) getCache().aggregate(keys, groupAggregator);
	}
	
	@SuppressWarnings("unchecked")
	public <G, E> Map<G, Collection<E>> distictSetValues(Collection<K> keys, Enum<?> setExtractMethodName, Enum<?> groupByExtractMethodName) {
		GroupAggregator groupSetAggregator = getDistinctSetGroupByAggregator(setExtractMethodName, groupByExtractMethodName);
		return (Map<G, Collection<E>>) getCache().aggregate(keys, groupSetAggregator);
	}
	
	private GroupAggregator getDistinctGroupByAggregator(Enum<?> extractMethodName, Enum<?> groupByExtractMethodName) {
		return GroupAggregator.createInstance(groupByExtractMethodName.toString(), new DistinctValues(extractMethodName.toString()));
	}

	private GroupAggregator getDistinctSetGroupByAggregator(Enum<?> extractMethodName, Enum<?> groupByExtractMethodName) {
		return GroupAggregator.createInstance(groupByExtractMethodName.toString(), new DistinctSetValuesAggregator(extractMethodName.toString()));
	}
	
	/**
	 * Used from addIndexes, where it works on the cache handed in and so avoids re-entering
	 * getCache.
	 */
	protected void addIndex(ValueExtractor valueExtractor, NamedCache cache) {
		cache.addIndex(valueExtractor, false, null);
	}

	@Override
	public Object invoke(K key, InvocableMap.EntryProcessor entryprocessor) {
		return getCache().invoke(key, entryprocessor);
	}
	
	@Override
	public Map<K, ?> invokeAll(Collection<K> keys, InvocableMap.EntryProcessor entryprocessor) {
		return getCache().invokeAll(keys, entryprocessor);
	}
	
	@Override
	public Object aggregate(Collection<K> keys, InvocableMap.EntryAggregator aggregator) {
		return getCache().aggregate(keys, aggregator);
	}
	
	@Override
	public Object aggregate(Filter filter, InvocableMap.EntryAggregator aggregator) {
		return getCache().aggregate(filter, aggregator);
	}
}
