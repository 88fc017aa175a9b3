/*
 * Cache facade contract covering keyed reads and writes, filter queries, bulk removal, entry
 * processors, distinct-value aggregations, index creation and map listener registration, all over
 * generic key and value types.
 */
package org.tormera.coherence.cache.entity;

import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapListener;
import com.tangosol.util.ValueExtractor;

import java.util.Collection;
import java.util.Map;

public interface ICache<K, V> {
	/**
	 * Exposes the underlying Coherence NamedCache for operations the facade does not wrap.
	 */
	public NamedCache getCache();
	public Collection<K> keySet(Filter filter);
	public Collection<Map.Entry<K, V>> entrySet(Filter filter);
	/**
	 * Returns a key-to-value map of the entries matching the filter, unlike values(), which
	 * returns only the values of the whole cache.
	 */
	public Map<K, V> values(Filter filter);
	public Collection<V> values();
	
	public void clear();
	public int size();
	
	public void remove(Collection<K> keys);
	public void remove(K key);
	public void remove(Filter filter);
	
	public V get(K key);
	public Map<K,V> getAll(Collection<K> keys);
	
	public void put(K key, V value);
	public void putAll(Map<K,V> map);
	
	public Object invoke(K key, InvocableMap.EntryProcessor entryprocessor);
	public Map<K, ?> invokeAll(Collection<K> keys, InvocableMap.EntryProcessor entryprocessor);
	
	public Object aggregate(Collection<K> keys, InvocableMap.EntryAggregator aggregator);
	public Object aggregate(Filter filter, InvocableMap.EntryAggregator aggregator);
	
	// Aggregator methods
	public <E> Collection<E> distictValues(ValueExtractor valueExtractor);
	/**
	 * Enum overloads name the extraction method through the constant's toString; the String
	 * overload takes the method name directly.
	 */
	public <E> Collection<E> distictValues(Filter filter, Enum<?> extractMethodName);
	public <E> Collection<E> distictValues(Filter filter, ValueExtractor valueExtractor);
	
	public <E> Collection<E> distictSetValues(Filter filter, Enum<?> setExtractMethodName);
	
	public <E> Collection<E> distictValues(Collection<K> keys, Enum<?> extractMethodName);
	public <E> Collection<E> distictValues(Collection<K> keys, String extractMethodName);
	public <E> Collection<E> distictSetValues(Collection<K> keys, Enum<?> setExtractMethodName);
	
	/**
	 * Grouped variants map each value of the group-by method to the distinct values found in that
	 * group.
	 */
	public <G, E> Map<G, Collection<E>> distictValues(Filter filter, Enum<?> extractMethodName, Enum<?> groupByExtractMethodName);
	public <G, E> Map<G, Collection<E>> distictSetValues(Filter filter, Enum<?> setExtractMethodName, Enum<?> groupByExtractMethodName);
	
	public <G, E> Map<G, Collection<E>> distictValues(Collection<K> keys, Enum<?> extractMethodName, Enum<?> groupByExtractMethodName);
	
	// Indexes
	public void addIndex(ValueExtractor valueExtractor);
	
	// Map listeners
	public void addMapListener(MapListener mapListener);
	/**
	 * The lite flag requests lite events; the two-argument overloads pass false.
	 */
	public void addMapListener(MapListener mapListener, Filter filter, boolean lite);
	public void addMapListener(MapListener mapListener, Filter filter);
	public void addMapListener(MapListener mapListener, K key, boolean lite);
	public void addMapListener(MapListener mapListener, K key);
	
	public void removeMapListener(MapListener mapListener);
	public void removeMapListener(MapListener mapListener, K key);
	public void removeMapListener(MapListener mapListener, Filter filter);
	
}
