/*
 * Builds one row of a layer list: a check box, a color swatch and a name, laid out left to right
 * on white. Check box changes call doselect or dounselect, and clicking the swatch opens a modal
 * color chooser whose OK result goes to setColor. Subclasses override these hooks and
 * createColorLabel to tie the row to a map layer or graph. The color field is what the swatch icon
 * paints, so changing it and repainting updates the swatch.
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
  protected int depth;
  protected Color color;
  protected String name;

  /**
   * Without a given color, a random hue at full saturation and brightness is used, and the row
   * starts checked.
   */
  public LayerLabel(String name, int depth) {
    this(name, depth, Color.getHSBColor((float) Math.random(), 1f, 1f), true);
  }

  public LayerLabel(String name, int depth, Color color, boolean selected) {

    this.depth = depth;
    this.name = name;
    this.color = color;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    //create a checkbox
    checkBox = new JCheckBox("", selected);
    checkBox.setBackground(Color.WHITE);
    checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The listener is added after the box gets its initial state, so constructing a row never
    // calls doselect or dounselect.
    checkBox.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
          dounselect();
        } else if (ie.getStateChange() == ItemEvent.SELECTED) {
          doselect();
        }
      }
    });

    //create color label/representation
    colorLabel = createColorLabel();
    colorLabel.addMouseListener(this);
    colorLabel.setBackground(Color.WHITE);
    colorLabel.setForeground(color);

    //create a jlabel with just the name
    label = new JLabel(name);
    label.setOpaque(true);
    label.setBackground(Color.WHITE);
    label.setAlignmentX(Component.LEFT_ALIGNMENT);

    //set the background to white
    setBackground(Color.WHITE);

    add(checkBox);
    add(colorLabel);
    add(label);
    // The glue takes up the spare width so the three parts stay packed at the left.
    add(Box.createHorizontalGlue());

    setAlignmentX(Component.LEFT_ALIGNMENT);
  }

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
        // Paints a 10 by 10 square inset 1 pixel inside the 12 by 12 icon, reading the color field
        // at each paint.
        g.fillRect(x + buffer, y + buffer, getIconWidth() - 2 * buffer, getIconHeight() - 2 * buffer);
      }
    }
    );
  }

  public void setHighlight(boolean highlight) {
    if (highlight) {
      highlight();
    } else {
      unhighlight();
    }
  }

  public void highlight() {
    label.setBackground(java.awt.Color.lightGray);
    label.setForeground(java.awt.Color.black);
  }

  public void unhighlight() {
    label.setBackground(java.awt.Color.white);
    label.setForeground(java.awt.Color.black);
  }

  public void doselect() {
    System.out.println("doing select");
  }

  public void dounselect() {
  }

  public Color getColor() {
    return this.color;
  }

  /**
   * The swatch icon reads the color field only when painted, so callers must repaint afterwards,
   * as the chooser's OK listener does.
   */
  public void setColor(Color color_) {
    this.color = color_;
    this.colorLabel.setForeground(this.color);
  }

  public void setFillColor(Color color_) {
    // Only the swatch label's background changes; the color field and the painted icon stay as
    // they are.
    colorLabel.setBackground(color_);
  }

  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public String getLabelName() {
    return this.name;
  }

  public void setLabelName(String name) {
    this.name = name;
  }

  @Override
  public Dimension getPreferredSize() {
    // The preferred size is fixed, whatever the length of the name.
    return new Dimension(50, 50);
  }

  @Override
  public void mouseClicked(MouseEvent e) {

    if (e.getSource() == colorLabel) {

      final JColorChooser colorChooser = new JColorChooser();
      colorChooser.setPreviewPanel(new JPanel());
      // Only OK applies the selection; with no cancel listener, cancelling or closing leaves the
      // color unchanged.
      ActionListener okListener = new ActionListener() {

        public void actionPerformed(ActionEvent ev) {
          ColorSelectionModel sel = colorChooser.getSelectionModel();
          LayerLabel.this.setColor(sel.getSelectedColor());
          LayerLabel.this.repaint();

        }
      };
      JDialog dialog = JColorChooser.createDialog(null,
              "Select a New Color",
              true, //modal
              colorChooser,
              okListener,
              null); //no cancel listener
      dialog.setVisible(true);
    }

  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }
}
