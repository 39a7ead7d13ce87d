/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.event;
import java.awt.event.MouseEvent;
public interface MapMouseListener {
    String[] getMouseModeServiceList();
    boolean mousePressed(MouseEvent e);
    boolean mouseReleased(MouseEvent e);
    boolean mouseClicked(MouseEvent e);
    void mouseEntered(MouseEvent e);
    void mouseExited(MouseEvent e);
    boolean mouseDragged(MouseEvent e);
    boolean mouseMoved(MouseEvent e);
    void mouseMoved();
}
