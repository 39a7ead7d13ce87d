package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Priority queue for similarity computations.
 * This class maintains the K alters with the <u>lowest</u> values
 * for a given ego. The comparator reverses the natural order, so
 * the head of the queue holds the <u>greatest</u> value kept.
 * Thus when K is reached, the element at the head of the queue
 * is the obvious element to replace when a lower value arrives.
 */
class AlterQueue {
    final float[] similarities;
    final PriorityQueue<Integer> alters;
    final Integer k;
    /**
     * size must be greater than any alter id, because ids index the similarities array directly.
     */
    AlterQueue(int size, int maxSize) {
        similarities = new float[size];
        k = maxSize;
        // Reversed order puts the largest kept value at the head, so it is the first one dropped.
        alters = new PriorityQueue<Integer>(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                float valueA = similarities[a];
                float valueB = similarities[b];
                if (valueA == valueB) {
                    return 0;
                } else {
                    return valueA > valueB ? -1 : 1;
                }
            }       
        });
    }
    
    public void clear() {
        alters.clear();
    }
    public void add(int id, float similarity) {
        // The value is stored before the id goes into the queue, because the comparator reads it.
        similarities[id] = similarity;
        if (alters.size() < k) {
            alters.add(id);
        } else {
            // Once k entries are held, a new value must be strictly lower than the largest kept
            // value to go in; ties keep the older entry.
            if (similarity < similarities[alters.peek()]) {
                alters.poll();
                alters.add(id);
            }
        }
    }
    
    @Override
    public String toString() {
        String result = new String();
        for (Integer i : alters) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            result += i + "=" + similarities[i];
        }
        return result;
    }
}
