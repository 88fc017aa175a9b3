package org.tormera.coherence.cache.entity;

import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.aggregator.DistinctValues;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.extractor.ReflectionExtractor;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.LessEqualsFilter;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 
 * Abstract class for caches containing items with dates.
 * 
 * Contains methods allowing extraction and removal of records filtered by date
 */
public abstract class AbstractDateSensitiveCache<K, V> extends AbstractCache<K, V> implements IDateSensitiveCache<K, V> {
    /**
     * Both extractors call getDate; the key one reads the entry key, the value one reads the
     * cached value.
     */
    private static final ValueExtractor KEY_EFFECTIVE_DATE_EXTRACTOR  = new KeyExtractor("getDate");
    private static final ValueExtractor VALUE_EFFECTIVE_DATE_EXTRACTOR  = new ReflectionExtractor("getDate");
    
    private boolean keyBased;
    // If keyBased is set to true (default), the key extractor will be used, otherwise, the value
    // extractor will be used
    public AbstractDateSensitiveCache() {
    	this(true);
	}

	public AbstractDateSensitiveCache(boolean keyBased) {
    	this.keyBased = keyBased;
	}


	@Override
    public void evictDaysOlderOrEquals(Date effectiveDate) {
        Collection<K> keys = keySet(new LessEqualsFilter(getEffectiveDateExtractor(), effectiveDate));
        remove(keys);
    }
    
    /**
     * Extractor which returns the effective date of an entry.
     * If keyBased is true, the extractor is used on the key, otherwise it is on the value.
     */
    @Override
	public ValueExtractor getEffectiveDateExtractor() {
    	return keyBased ? KEY_EFFECTIVE_DATE_EXTRACTOR : VALUE_EFFECTIVE_DATE_EXTRACTOR;
    }

	@Override
	public Filter getEffectiveDateFilter(Date effectiveDate) {
		return new EqualsFilter(getEffectiveDateExtractor(), effectiveDate);
	}

	@Override
    public void evictDay(Date effectiveDate) {
        // Get the keys for the given effective date and remove them
        remove(getKeysForDate(effectiveDate));
    }

	@Override
	public Collection<V> getValuesForDate(Date effectiveDate) {
		// Returns the values of the key-to-value map, so the result has no duplicate-key handling.
		return getAll(getKeysForDate(effectiveDate)).values();
	}
	@Override
	public Collection<K> getKeysForDate(Date effectiveDate) {
		return keySet(new EqualsFilter(getEffectiveDateExtractor(), effectiveDate));
	}
	
	/**
	 * Throws NoSuchElementException when the cache is empty, because last() is called on an empty
	 * set.
	 */
	@Override
    public Date getLatestEffectiveDate() {
		SortedSet<Date> sortedDates = getSortedEffectiveDates();
    	return sortedDates.last();
    }
	
	/**
	 * Throws NoSuchElementException when the cache is empty.
	 */
	@Override
    public Date getEarliestEffectiveDate() {
		SortedSet<Date> sortedDates = getSortedEffectiveDates();
    	return sortedDates.first();
	}

	/**
	 * Dates are sorted by their natural order; a null date would make TreeSet throw.
	 */
	@Override
	public SortedSet<Date> getSortedEffectiveDates() {
		SortedSet<Date> sortedEffectiveDates = new TreeSet<Date>();
		sortedEffectiveDates.addAll(getEffectiveDates());
		return sortedEffectiveDates;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<Date> getEffectiveDates() {
        return (Set)getCache().aggregate(PRESENT_FILTER, new DistinctValues(getEffectiveDateExtractor()));
	}
	
	@Override
	protected void addIndexes(NamedCache namedCache) {
		addIndex(getEffectiveDateExtractor(), namedCache);
	}
	
	@Override
	public <E> Collection<E> distictValuesForDate(Date effectiveDate, Enum<?> extractMethodName) {
		Filter effectiveDateFilter = new EqualsFilter(getEffectiveDateExtractor(), effectiveDate);
		return super.distictValues(effectiveDateFilter, extractMethodName);
	}

	@Override
	public <E> Collection<E> distictSetValuesForDate(Date effectiveDate, Enum<?> setExtractMethodName) {
		Filter effectiveDateFilter = new EqualsFilter(getEffectiveDateExtractor(), effectiveDate);
		return super.distictSetValues(effectiveDateFilter, setExtractMethodName);
	}
}
