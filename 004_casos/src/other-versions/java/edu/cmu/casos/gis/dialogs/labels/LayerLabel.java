/*
 * A horizontal Swing row made of a checkbox, a color swatch and a name label, followed by glue,
 * serving as the base for the layer, graph and nodeset rows. Checkbox changes call the doselect
 * and dounselect hooks. Clicks on the swatch open a modal color chooser whose OK result goes
 * through setColor. The swatch icon reads the color field each time it paints, so setColor
 * followed by repaint is enough to update it.
 */
package edu.cmu.casos.gis.dialogs.labels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.ColorSelectionModel;

public class LayerLabel extends JPanel implements MouseListener {

    public final JCheckBox checkBox;
    public final JLabel colorLabel;
    public final JLabel label;
    /**
     * Depth is stored and exposed through getDepth and setDepth, and nothing in this class uses it
     * for layout.
     */
    protected int depth;
    /**
     * This is the color the swatch icons paint, and subclass icons read it at paint time too.
     */
    protected Color color;
    protected String name;

    public LayerLabel(String name, int depth) {
        // The hue comes from Math.random in [0, 1), with full saturation and brightness, and the
        // row starts checked.
        this(name, depth, Color.getHSBColor((float) Math.random(), 1f, 1f), true);
    }

    public LayerLabel(String name, int depth, Color baseColor, boolean value) {

        this.depth = depth;
        this.name = name;
        // The color is assigned before createColorLabel runs, so the icon has a color on its first
        // paint. The direct assignment bypasses setColor, so subclass overrides of setColor do not
        // run during construction.
        this.color = baseColor;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // The initial state is set before the item listener is attached, so building the row calls
        // neither doselect nor dounselect.
        checkBox = new JCheckBox("", value);
        checkBox.setBackground(Color.WHITE);
        checkBox.setAlignmentX(LEFT_ALIGNMENT);
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED and DESELECTED are acted on, and each change calls exactly one
                // hook.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    dounselect();
                } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                    doselect();
                }
            }
        });

        // createColorLabel is called from this constructor, so a subclass override runs before
        // that subclass's own fields are assigned. An override must rely only on state set here.
        colorLabel = createColorLabel();
        colorLabel.addMouseListener(this);
        colorLabel.setBackground(Color.WHITE);
        // The foreground mirrors the color, but the default icon paints from the color field, not
        // from the foreground.
        colorLabel.setForeground(baseColor);

        label = new JLabel(name);
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setAlignmentX(LEFT_ALIGNMENT);

        setBackground(Color.WHITE);

        add(checkBox);
        add(colorLabel);
        add(label);
        add(Box.createHorizontalGlue());
        setAlignmentX(LEFT_ALIGNMENT);
    }

    /**
     * The default swatch is a filled 10 by 10 square inside a 12-pixel icon, inset by the 1-pixel
     * buffer on every side (12 - 2 * 1 = 10).
     */
    protected JLabel createColorLabel() {
        return new JLabel(new Icon() {
            int buffer = 1;

            public int getIconWidth() {
                return 12;
            }

            public int getIconHeight() {
                return 12;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x + buffer, y + buffer, getIconWidth() - buffer * 2, getIconHeight() - buffer * 2);
            }
        });
    }

    /**
     * Only the name label changes: its background is light gray when highlighted and white
     * otherwise, with black text in both cases.
     */
    public void setHighlight(boolean hl) {
        if (hl) {
            highlight();
        } else {
            unhighlight();
        }
    }

    public void highlight() {
        label.setBackground(Color.lightGray);
        label.setForeground(Color.black);
    }

    public void unhighlight() {
        label.setBackground(Color.white);
        label.setForeground(Color.black);
    }

    /**
     * These are hooks for the checkbox. Subclasses call super and then show or hide their own
     * content.
     */
    public void doselect() {
        System.out.println("doing select");
    }

    public void dounselect() {
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
        colorLabel.setForeground(color);
    }

    /**
     * This sets only the swatch label's background, leaving the color field and the painted icon
     * untouched.
     */
    public void setFillColor(Color c) {
        colorLabel.setBackground(c);
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getLabelName() {
        return name;
    }

    /**
     * Only the stored name changes, because the visible label text is set once in the constructor.
     */
    public void setLabelName(String name) {
        this.name = name;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(50, 50);
    }

    /**
     * The panel registers itself only on colorLabel. The source check also keeps subclasses that
     * reuse this listener from reacting to other components.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == colorLabel) {
            final JColorChooser colorChooser = new JColorChooser();
            // An empty panel replaces the chooser's built-in preview area.
            colorChooser.setPreviewPanel(new JPanel());
            ActionListener okListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ColorSelectionModel model = colorChooser.getSelectionModel();
                    setColor(model.getSelectedColor());
                    LayerLabel.this.repaint();
                }
            };
            // The dialog is modal: setVisible blocks until it closes, and with a null cancel
            // listener only OK applies a color.
            JDialog colorDialog = JColorChooser.createDialog(null,
                    "Select an New Color",
                    true,
                    colorChooser,
                    okListener,
                    null);
            colorDialog.setVisible(true);
        }
    }

    /**
     * MouseListener requires this method, and no action is taken on these events.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
