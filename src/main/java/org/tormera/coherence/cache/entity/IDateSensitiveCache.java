/*
 * Adds date-based queries and eviction to ICache, where each entry's date comes from
 * getEffectiveDateExtractor.
 */
package org.tormera.coherence.cache.entity;

import com.tangosol.util.Filter;
import com.tangosol.util.ValueExtractor;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;

/**
 * 
 * Interface for caches containing items with dates.
 * 
 * Contains methods allowing extraction and removal of records filtered by date
 */
public interface IDateSensitiveCache<K, V> extends ICache<K, V>{

    /**
     * In AbstractDateSensitiveCache this removes entries dated on or before the given date, so
     * that day itself is evicted too.
     */
    public void evictDaysOlderOrEquals(Date effectiveDate);

    public void evictDay(Date effectiveDate);
    
    public ValueExtractor getEffectiveDateExtractor();
    public Filter getEffectiveDateFilter(Date date);

	public Collection<V> getValuesForDate(Date effectiveDate);
	public Collection<K> getKeysForDate(Date effectiveDate);

	/**
	 * Both come from a sorted set of distinct dates, so on an empty cache they throw
	 * NoSuchElementException in AbstractDateSensitiveCache.
	 */
	public Date getLatestEffectiveDate();
	public Date getEarliestEffectiveDate();

	public SortedSet<Date> getSortedEffectiveDates();
	public Collection<Date> getEffectiveDates();
	


	// Aggregator methods
	public <E> Collection<E> distictValuesForDate(Date date, Enum<?> extractMethodName);
	public <E> Collection<E> distictSetValuesForDate(Date date, Enum<?> setExtractMethodName);

}
