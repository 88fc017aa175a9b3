/*
 * Builds a browsable tree over an ICache in which each level groups entries by one extractor from
 * an ordered list. The root matches every entry. A node at depth d holds a value of extractor d-1,
 * and its children are the sorted distinct values of extractor d among the entries that its path
 * selects. Nodes are built lazily: each getChildNodes call runs a distinct-values aggregation and
 * returns new Node objects with new ids. A node's keys and values come from a filter rebuilt by
 * walking its parent chain.
 */
package org.tormera.coherence.cache.cachetree;

import com.tangosol.util.Filter;
import com.tangosol.util.UUID;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.ReflectionExtractor;
import com.tangosol.util.filter.AndFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.PresentFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.tormera.coherence.cache.entity.ICache;

public class TreeModel<K, V> {
	/**
	 * Placeholder extractedValue for the root; it never reaches a filter, because the root has no
	 * parent.
	 */
	public static final String ROOT_VALUE = "ROOT_VALUE";
	private static final PresentFilter PRESENT_FILTER = new PresentFilter();
	
	private ICache<K, V> cache;

	public TreeModel(ICache<K, V> cache) {
		this.cache = cache;
	}
	
	public ICacheTreeNode<K, V> getRootNode(String[] extractorMethodNameArray) {
		List<ValueExtractor> extractors = new ArrayList<ValueExtractor>();

		// Each name becomes a ReflectionExtractor, so list order is level order: names {getRegion,
		// getDesk} give region nodes under the root and desk nodes under each region.
		for (String m : extractorMethodNameArray) {
			extractors.add(new ReflectionExtractor(m));
		}
		return getRootNode(extractors);
	}

	public ICacheTreeNode<K, V> getRootNode(List<ValueExtractor> extractors) {
		return new Node<K, V>(ROOT_VALUE, cache, extractors, 0);
	}

	private class Node<K, V> implements ICacheTreeNode<K, V> {
		private ICache<K, V> cache;
		private List<ValueExtractor> extractorList;
		private final int extractorIndex;
		private Object extractedValue;
		private Node<K, V> parentNode;
		private String id = new UUID().toString();

		private Node(Object extractedValue, ICache<K, V> cache, List<ValueExtractor> extractorList, int extractorIndex) {
			this(extractedValue, cache, extractorList, extractorIndex, true);
		}
		
		/**
		 * With addIndexes true, every node construction, roots and children alike, asks the cache
		 * to index all extractors in the list, not just this level's.
		 */
		private Node(Object extractedValue, ICache<K, V> cache, List<ValueExtractor> extractorList, int extractorIndex, boolean addIndexes) {
			this.extractedValue = extractedValue;
			this.cache = cache;
			this.extractorList = extractorList;
			this.extractorIndex = extractorIndex;
			if (addIndexes) {
				for (ValueExtractor ve : extractorList) {
					cache.addIndex(ve);
				}
			}
		}
		
		private Node(Object extractedValue, Node<K, V> parentNode) {
			this(extractedValue, parentNode.cache, parentNode.extractorList, parentNode.extractorIndex + 1);
			this.parentNode = parentNode;
		}

		@Override
		public List<ICacheTreeNode<K, V>> getChildNodes() {
			List<ICacheTreeNode<K, V>> returnList = new ArrayList<ICacheTreeNode<K, V>>();
			List<Object> extractedValues = getSortedDistinctValues();
			
			for (Object extractedValue: extractedValues) {
				returnList.add(new Node(extractedValue, this));
			}

			return returnList;
		}
		
		private List<Object> getSortedDistinctValues() {
			// A node at depth equal to the extractor count has no extractor left to group by, so
			// it returns no children.
			if (isLeaf()) {
				return new ArrayList<Object>();
			}
			List<Object> extractedValues = new ArrayList<Object>(cache.distictValues(buildFilter(this), getValueExtractorForDistinctValues()));
			// Orders children by toString, so numbers sort as text; for example 10 comes before 9.
			Collections.sort(extractedValues, new Comparator<Object>() {
				public int compare(Object arg0, Object arg1) {
					return arg0.toString().compareTo(arg1.toString());
				}
			
			});
			return extractedValues;
		}

		public Object getExtractedValue() {
			return extractedValue;
		}

		@Override
		public Map<K, V> getValues() {
			return cache.values(buildFilter(this));
		}

		@Override
		public Collection<K> getKeys() {
			return cache.keySet(buildFilter(this));
		}
		
		private ValueExtractor getValueExtractorForKeysAndValues() {
			// extractorIndex - 1 is valid only below the root, and buildFilter calls this only
			// when parentNode is set.
			return extractorList.get(extractorIndex - 1);
		}
		
		private ValueExtractor getValueExtractorForDistinctValues() {
			return extractorList.get(extractorIndex);
		}
		
		private boolean isLeaf() {
			return extractorIndex >= extractorList.size();
		}
		
		/**
		 * Recursively ANDs one EqualsFilter per ancestor level onto PresentFilter at the root; for
		 * desk node FX under region EU this yields Equals(getDesk, FX) AND (Equals(getRegion, EU)
		 * AND present).
		 */
		private Filter buildFilter(Node<K, V> node) {
			if (node.parentNode != null) {
				Filter f = new EqualsFilter(node.getValueExtractorForKeysAndValues(), node.getExtractedValue());
				return new AndFilter(f, buildFilter(node.parentNode));
			}
			return PRESENT_FILTER;
		}

		@Override
		public String toString() {
			return "Node [extractorList=" + extractorList + ", extractorIndex="
					+ extractorIndex + ", extractedValue=" + extractedValue
					+ "]";
		}

		@Override
		public String getId() {
			return id;
		}
	}
}
