package edu.cmu.casos.metamatrix.largescale;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Stores a set of node identifiers
 *
 */
public class LargeScaleNodeset {
	//===== DATA =====
	private int size;
	private int nodes[];

	//===== LIFECYCLE =====
	public LargeScaleNodeset() {
	}
	/**
	 * Positions start at 0 while stored label indices start at 1, so size 3 holds 1, 2, 3.
	 */
	public LargeScaleNodeset(int size) {
		initialize(size);
	}
	public void initialize(int size) {
		this.size = size;
		this.nodes = new int[size];
		for (int i=0; i<size; i++) nodes[i]=i+1;
	}


	//===== API =====
	public int size() {  return size; }
	/** Returns the label index of the node at the given position.
	* NOTE: Label indices start at 1 instead of 0. */
	public int getLabelIndex(int index) {
		return nodes[index];
	}

	/** Remove nodes (given as ascending positions) and keep the internal node indices in synchronization. */
	public void removeNodes(int[] removedNodeIndices) {
		if (removedNodeIndices.length==0) return;

		//Shift over to compact the list
		int removeIndex = 0;
		int reducedIndex =0;

		for (int i=0; i<size(); i++) {
			if (removeIndex<removedNodeIndices.length && removedNodeIndices[removeIndex]==i) {
				removeIndex++;
			} else {
				nodes[reducedIndex]=nodes[i];
				reducedIndex++;
			}
		}
		size = reducedIndex;
		nodes = Arrays.copyOf(nodes, size);
	}
	
	/**
	 * Positions set in the bit set are dropped and the survivors keep their order.
	 */
	public void removeNodes(BitSet removeSet) throws Exception {
		int reducedIndex =0;
		for (int i=0; i<size; i++) {
			if (!removeSet.get(i)) {
				nodes[reducedIndex++] = nodes[i];
			}
		}
		size = reducedIndex;
		nodes = Arrays.copyOf(nodes, size);
	}
	
	/**
	 * Bits are set at label index minus one, turning 1-based labels back into 0-based positions.
	 */
	public BitSet createBitSet(int totalNodesetSize) {
		assert size() <= totalNodesetSize;
		BitSet bs = new BitSet(totalNodesetSize);
		for (int i: nodes) bs.set(i-1);
		return bs;
	}
	
	public void clear() {
		nodes = null;
	}
}
