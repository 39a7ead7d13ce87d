package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.TGAbstractLens;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hyperbolic (fisheye) view: at slider value h, a point at distance d from the center is drawn at
 * d / (1 + h/100 * d / RADIUS), so the center stays the same size and the outskirts shrink.
 */
public class HyperScroll {
    private static final double RADIUS = 250;
    /**
     * Starts at 0, where k is 1 and the lens leaves points where they are until the slider moves.
     */
    private final JSlider hyperSB = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
    private final HyperLens hyperLens = new HyperLens();

    public HyperScroll(final TouchgraphCanvas tgPanel) {
        hyperSB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The lens reads the slider on every paint, so a repaint is all a new value needs.
                tgPanel.repaintAfterMove();
            }
        });
    }

    public JSlider getHyperSB() {
        return hyperSB;
    }

    public TGAbstractLens getLens() {
        return hyperLens;
    }

    class HyperLens extends TGAbstractLens {
        protected void applyLens(TGPoint2D p) {
            // For example, at h = 100 a point 250 from the center gives k = 2 and is drawn at 125.
            double k = 1 + hyperSB.getValue() / 100.0 * Math.hypot(p.x, p.y) / RADIUS;
            p.x /= k;
            p.y /= k;
        }

        protected void undoLens(TGPoint2D p) {
            // This inverts applyLens: a point drawn at d' came from d' / (1 - h/100 * d' /
            // RADIUS). For example, at h = 100 the drawn distance 125 gives k = 0.5, which maps
            // back to 250.
            double k = 1 - hyperSB.getValue() / 100.0 * Math.hypot(p.x, p.y) / RADIUS;
            if (k <= 0) return; // beyond the rim of the view: no real point draws there
            p.x /= k;
            p.y /= k;
        }
    }
}
