/*
 * Groups highlight tags and sorted (start, end) ranges under one mode. The entry's span runs from
 * the first range's start to the last range's end. addRange grows the span only at the front or
 * the back: a new range that starts after the first start and ends before the last end is not
 * stored, though addEntry still keeps its tag.
 */
package edu.cmu.casos.editors;

import edu.cmu.casos.util.Pair;
import java.util.LinkedList;

public class HighlightEntry
{
    private LinkedList<Pair<Integer, Integer>> ranges = new LinkedList<Pair<Integer, Integer>>();
    private LinkedList<Object> highlightTags;
    private String mode;

    public HighlightEntry(Pair<Integer, Integer> range, Object tag, String mode)
    {
        ranges.addFirst(range);
        highlightTags = new LinkedList<Object>();
        highlightTags.add(tag);
        this.mode = mode;
    }

    public LinkedList<Object> getTags(){return this.highlightTags;}
    public LinkedList<Pair<Integer, Integer>> getRanges(){return this.ranges;}
    public int getStartOfRange(){return this.ranges.getFirst().getFirst().intValue();}
    public int getEndOfRange(){return this.ranges.getLast().getSecond().intValue();}
    public String getMode(){return this.mode;}
    public void addRange(Pair<Integer, Integer> range)
    {
        //range begins at or before the start of the first range
        if(range.getFirst() <= getStartOfRange())
        {
            //range reaches into the first range
            if(range.getSecond() > getStartOfRange())
            {
                // The new pair runs from the new start to the first range's end, so first (5,10)
                // plus (2,7) puts (2,10) in front, and (5,10) stays.
                ranges.addFirst(new Pair(range.getFirst(), ranges.getFirst().getSecond()));
            }
            else
            {
                ranges.addFirst(range);
            }
        }
        //range ends at or after the end of the last range
        else if(range.getSecond() >= getEndOfRange())
        {
            //range begins inside the last range
            if(range.getFirst() < getEndOfRange())
            {
                // Only the part past the old end is added: last (5,10) plus (8,14) appends
                // (10,14).
                ranges.addLast(new Pair(ranges.getLast().getSecond(), range.getSecond()));
            }
            else
            {
                ranges.addLast(range);
            }
        }
    }
    public void addTag(Object tag)
    {
        highlightTags.add(tag);
    }
    public void addEntry(int a, int b, Object tag)
    {
        addRange(new Pair(a,b));
        addTag(tag);
    }
}
