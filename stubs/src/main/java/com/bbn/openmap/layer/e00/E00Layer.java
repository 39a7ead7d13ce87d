/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.e00;
public class E00Layer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
}
