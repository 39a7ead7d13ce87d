package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A mouse mode driven by press, drag and release. Activated as a mode it stays active; activated
 * by a press that another mode received, it handles that one drag and deactivates on the release
 * unless the subclass cleared selfDeactivate.
 */
public abstract class TGAbstractDragUI extends TGSelfDeactivatingUI {
    protected TouchgraphCanvas tgPanel;

    private final MouseAdapter ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            TGAbstractDragUI.this.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
            TGAbstractDragUI.this.mouseReleased(e);
            if (selfDeactivate) {
                deactivate();
            }
        }

        public void mouseDragged(MouseEvent e) {
            TGAbstractDragUI.this.mouseDragged(e);
        }
    };

    public TGAbstractDragUI(TouchgraphCanvas tgPanel) {
        this.tgPanel = tgPanel;
    }

    public void activate() {
        // A plain activation stays active until the manager deactivates it.
        selfDeactivate = false;
        preActivate();
        // removing first keeps a repeated activation from registering the listeners twice
        tgPanel.removeMouseListener(ml);
        tgPanel.removeMouseMotionListener(ml);
        tgPanel.addMouseListener(ml);
        tgPanel.addMouseMotionListener(ml);
    }

    /** Takes over the drag that starts with this press. */
    public void activate(MouseEvent e) {
        activate();
        // This is set after activate(), because activate() clears it.
        selfDeactivate = true;
        // The listener was not yet registered when this press arrived, so the press is forwarded
        // by hand.
        mousePressed(e);
    }

    public void deactivate() {
        // The listeners come off before preDeactivate, so no event reaches the subclass during its
        // cleanup.
        tgPanel.removeMouseListener(ml);
        tgPanel.removeMouseMotionListener(ml);
        preDeactivate();
    }

    public abstract void preActivate();

    public abstract void preDeactivate();

    public abstract void mousePressed(MouseEvent e);

    public abstract void mouseReleased(MouseEvent e);

    public abstract void mouseDragged(MouseEvent e);
}
