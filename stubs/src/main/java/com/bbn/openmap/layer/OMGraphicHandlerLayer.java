/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer;
import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
public class OMGraphicHandlerLayer extends Layer {
    private OMGraphicList list;
    protected OMGraphicList selectedList;
    public OMGraphicList getList() { return list; }
    public void setList(OMGraphicList list) { this.list = list; }
    public OMGraphicList prepare() { OMGraphicList l = getList(); if (l != null && getProjection() != null) l.generate(getProjection()); return l; }
    /**
     * In this stub prepare runs on the calling thread before this returns, unlike OpenMap, which
     * runs it on a separate worker thread.
     */
    public void doPrepare() { setList(prepare()); repaint(); }
    public void renderDataForProjection(Projection p, Graphics g) { setProjection(p); setList(prepare()); paint(g); }
    public void paint(Graphics g) { OMGraphicList l = getList(); if (l != null) l.render(g); }
    public String getToolTipTextFor(OMGraphic g) { return null; }
}
