package org.tormera.coherence.cache.entity.aggregator;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.LiteSet;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.aggregator.AbstractAggregator;

import java.util.Collection;

/**
 * Merges partial results into one set of distinct values, so duplicates across partials collapse
 * to a single element.
 */
public class DistinctSetValuesAggregator
	extends AbstractAggregator implements PortableObject {

    private static final long serialVersionUID = -2526320882176890443L;
    /**
     * Transient, so the collected set is never part of Java serialization; init starts each
     * aggregation, clones included, with a fresh empty set.
     */
    private transient Collection localCollectionOfV =
				new LiteSet();

    //---------------------------------------------------------------------
    // Construction
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public DistinctSetValuesAggregator()
        {
        }

    /**
     * Construct a distinct set values aggregator.
     *
     * @param sMethod  the name of the method used to extract values to
     *                 aggregate
     */
    public DistinctSetValuesAggregator(String sMethod)
        {
        super(sMethod);
        }

    /**
     * Construct a distinct set values aggregator.
     *
     * @param extractor  the ValueExtractor to use by this aggregator
     */
    public DistinctSetValuesAggregator(ValueExtractor extractor)
        {
        super(extractor);
        }



    //---------------------------------------------------------------------
    // Aggregator methods
    //---------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    protected Object finalizeResult(boolean fFinal)
        {
        // Returns the live set itself, not a copy, whatever fFinal is.
        return localCollectionOfV;
        }

    /**
     * {@inheritDoc}
     */
    protected void init(boolean fFinal)
        {
        localCollectionOfV = new LiteSet();
        }

    /**
     * {@inheritDoc}
     */
    protected void process(Object o, boolean fFinal)
        {
        // Only Collection values are merged; null and non-collection values are silently ignored,
        // so an all-null input yields an empty set.
        if(o !=null && o instanceof Collection){

            Collection colPartial = (Collection)o;
            localCollectionOfV.addAll(colPartial);
        }
        }
}
