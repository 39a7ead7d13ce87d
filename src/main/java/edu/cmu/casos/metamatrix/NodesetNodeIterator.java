/*
 * Walks a Nodeset's nodes in index order and keeps one node fetched ahead, so hasNext only has to
 * test that node for null. createIterable lets a nodeset be used in a for-each loop. Each
 * iterator() call starts again from index 0.
 */
package edu.cmu.casos.metamatrix;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NodesetNodeIterator implements Iterator<OrgNode> {

	private final Nodeset nodeset;
	private int sourceIndex;
	private OrgNode next;

	public NodesetNodeIterator(Nodeset sources) {
		nodeset = sources;
		// Starting at -1 lets the first advance() land on index 0 and prefetch the first node.
		sourceIndex = -1;
		advance();
	}

	private void advance() {
		sourceIndex++;
		// The nodeset's size is read again at every step rather than once.
		if (sourceIndex < nodeset.size()) {
			next = nodeset.getNode(sourceIndex);
		} else {
			next = null;
		}
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

	@Override
	public OrgNode next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		// The current node is kept before advance() replaces it with the next one.
		OrgNode result = next;
		advance();
		return result;
	}

	public static Iterable<OrgNode> createIterable(final Nodeset nodeset) {
		return new Iterable<OrgNode>() {
			@Override
			public Iterator<OrgNode> iterator() {
				return new NodesetNodeIterator(nodeset);
			}
		};
	}
}
