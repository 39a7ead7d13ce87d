/* Stand-in for a JTS visitor missing from the served JTS 1.13: called members only. */
package com.vividsolutions.jts.index.strtree;
public interface ItemBoundableVisitor<T> {
    void visitItemBoundable(T bounds, Object item);
}
