/*
 * Contract for one node of a tree that groups cache entries by successive extracted values.
 */
package org.tormera.coherence.cache.cachetree;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ICacheTreeNode<K, V> {
	List<ICacheTreeNode<K, V>> getChildNodes();
	Object getExtractedValue();
	Map<K, V> getValues();
	Collection<K> getKeys();
	String getId();
}
