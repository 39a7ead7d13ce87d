/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
/** An arrow head of a line; this stand-in draws none. */
public class OMArrowHead {
}
