/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
/** Its parts are drawn one by one, whether or not they are joined. */
public class OMAreaList extends OMGraphicList {
    public void setConnectParts(boolean connect) { }
}
