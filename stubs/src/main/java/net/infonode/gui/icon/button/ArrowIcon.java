// Stand-in for InfoNode's net.infonode.gui.icon.button.ArrowIcon (not served): a small filled
// triangle pointing in the given direction.
package net.infonode.gui.icon.button;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import net.infonode.util.Direction;

public class ArrowIcon implements Icon {
    private static final int SIZE = 10;
    private final Color color;
    private final Direction direction;

    public ArrowIcon(Direction direction) {
        this(null, direction);
    }

    public ArrowIcon(Color color, Direction direction) {
        this.color = color;
        this.direction = direction;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color != null ? color : c != null ? c.getForeground() : Color.BLACK);
        int s = SIZE - 1, h = SIZE / 2;
        int[] xs, ys;
        switch (direction) {
            case UP:    xs = new int[]{0, s, h}; ys = new int[]{s - 2, s - 2, 2}; break;
            case DOWN:  xs = new int[]{0, s, h}; ys = new int[]{2, 2, s - 2}; break;
            case LEFT:  xs = new int[]{s - 2, s - 2, 2}; ys = new int[]{0, s, h}; break;
            default:    xs = new int[]{2, 2, s - 2}; ys = new int[]{0, s, h}; break;
        }
        for (int i = 0; i < 3; i++) {
            xs[i] += x;
            ys[i] += y;
        }
        g.fillPolygon(xs, ys, 3);
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
