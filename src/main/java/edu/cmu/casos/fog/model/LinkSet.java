/*
 * Ordered list of links that allows duplicates; getLinks hands out the backing list itself, so
 * callers' changes affect this set, and remove drops only the first match.
 */
package edu.cmu.casos.fog.model;

import java.util.ArrayList;
import java.util.Collection;

public class LinkSet
{
    ArrayList<Link> links;

    // Modification
    public boolean add(Link ml)
    {
        return links.add(ml);
    }

    public boolean remove(Link ml)
    {
        return links.remove(ml);
    }

    public ArrayList<Link> getLinks()
    {
        return links;
    }

    public LinkSet()
    {
        links = new ArrayList<Link>();
    }

    public LinkSet(Collection<Link> linkset)
    {
        this();
        links.addAll(linkset);
    }
}
