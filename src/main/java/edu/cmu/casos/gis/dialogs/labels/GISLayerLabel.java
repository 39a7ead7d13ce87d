/*
 * Binds a row of the layer list to one file layer on the map. Check box changes show or hide the
 * layer through the controller's map manager. Color or opacity changes are written to the layer
 * and then pushed with updateLayer so the map redraws. Clicking the swatch opens a popup of border
 * color, fill color and opacity actions, and which opacity tools appear depends on whether the map
 * manager is a WWJMapManager.
 */
package edu.cmu.casos.gis.dialogs.labels;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.dialogs.GISOpacityDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.wwj.WWJMapManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GISLayerLabel extends LayerLabel {

  public final GISController controller;
  public final GISFileLayer layer;

  public GISLayerLabel(GISController controller, GISFileLayer layer, int depth) {
    // Rows start checked and use the layer's outline color for the swatch.
    super(layer.toString(), depth, layer.getOutlineColor(), true);

    this.controller = controller;
    this.layer = layer;
  }

  private GISMapManager getMapManager() {
    return controller.getMapManager();
  }

  @Override
  public void doselect() {
    super.doselect();
    getMapManager().showGISLayer(layer);
  }

  @Override
  public void dounselect() {
    super.dounselect();
    getMapManager().hideGISLayer(layer);
  }

  @Override
  public void setColor(Color color) {
    super.setColor(color);
    layer.setOutlineColor(color);
    // The layer is changed first, so the updateLayer call afterwards makes the map pick up the new
    // outline.
    getMapManager().updateLayer(layer);
  }

  @Override
  public void setFillColor(Color color) {
    super.setFillColor(color);
    layer.setFillColor(color);
    getMapManager().updateLayer(layer);
  }

  /**
   * Opacity is in 0..1. Besides setting the interior opacity, this rebuilds the fill color with
   * the same RGB and the opacity as alpha, so 127/255 gives an alpha of about 0.5. A null fill
   * color is left alone.
   */
  public void setOpacity(float opacity) {
    layer.setInteriorOpacity(opacity);
    Color cur = layer.getFillColor();
    if (cur != null) {
      int r = cur.getRed();
      int g = cur.getGreen();
      int b = cur.getBlue();
      layer.setFillColor(new Color(r/255f, g/255f, b/255f, opacity));
    }
    getMapManager().updateLayer(layer);
  }

  @Override
  public String toString() {
    return layer.toString();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Only clicks on the color swatch open the menu, and a new chooser and menu are built on every
    // click.
    if (e.getSource() == colorLabel) {
      final JColorChooser colorChooser = new JColorChooser();
      colorChooser.setPreviewPanel(new JPanel());

      final JPopupMenu menu = new JPopupMenu();

      menu.add(new AbstractAction("Change Border Color") {

        @Override
        public void actionPerformed(ActionEvent ev) {
          ActionListener okListener = new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
              ColorSelectionModel sel = colorChooser.getSelectionModel();
              setColor(sel.getSelectedColor());
              GISLayerLabel.this.repaint();
            }
          };
          // The dialog is modal, so this blocks until it closes. Only OK applies the chosen color,
          // and closing or cancelling changes nothing.
          JDialog dialog = JColorChooser.createDialog(null,
                  "Select a New Color",
                  true,  //modal
                  colorChooser,
                  okListener,
                  null);  //no cancel listener
          dialog.setVisible(true);
        }
      });
      menu.add(new AbstractAction("Change Fill Color") {

        @Override
        public void actionPerformed(ActionEvent ev) {
          ActionListener okListener = new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
              ColorSelectionModel sel = colorChooser.getSelectionModel();
              setFillColor(sel.getSelectedColor());
              GISLayerLabel.this.repaint();
            }
          };
          JDialog dialog = JColorChooser.createDialog(null,
                  "Select a New Color",
                  true,  //modal
                  colorChooser,
                  okListener,
                  null);  //no cancel listener
          dialog.setVisible(true);
        }
      });

      // Border opacity is offered only for WWJMapManager, so other map managers get just the fill
      // opacity item.
      if (getMapManager() instanceof WWJMapManager) {
        menu.add(new AbstractAction("Change Border Opacity") {

          @Override
          public void actionPerformed(ActionEvent ev) {
            GISOpacityDialog.getOpacityDialog(controller, layer, GISOpacityDialog.ElementOpacity.OUTLINE).setVisible(true);
          }
        });
      }
      menu.add(new AbstractAction("Change Fill Opacity") {

        @Override
        public void actionPerformed(ActionEvent ev) {
          if (getMapManager() instanceof WWJMapManager) {
            GISOpacityDialog.getOpacityDialog(controller, layer, GISOpacityDialog.ElementOpacity.INTERIOR).setVisible(true);
          } else {
            // Other map managers get a plain option pane that holds the slider from getSlider.
            final JOptionPane pane = new JOptionPane();
            JSlider slider = getSlider(pane);
            pane.setMessage(new Object[] { "Select an Opacity: ", slider });
            pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = pane.createDialog(GISLayerLabel.this, "Layer Opacity");
            dialog.setVisible(true);
            // getValue is the Integer OK_OPTION only when OK was pressed, so cancelling or closing
            // the window returns without a change.
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
              return;
            }

            Object selectedValue = pane.getInputValue();
            // The input value stays JOptionPane's uninitialized marker if the slider was never
            // moved. In that case the slider's start value of 256 is used: (256 - 1) / 255 = 1.0,
            // which is fully opaque.
            if (selectedValue.toString().equalsIgnoreCase("uninitializedValue")) {
              setOpacity((256-1)/255f);
            } else {
              // Slider values 1..256 shift down to 0..255 before dividing, so 128 becomes 127 /
              // 255, about 0.5.
              int new_opac = (Integer.valueOf(selectedValue.toString())-1);
              setOpacity(new_opac/255f);
            }
          }
        }
      });

      // The popup appears at the click point on the swatch.
      menu.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  /**
   * The slider runs 1..256 and starts at 256, with labels at 1, 64, 128, 192 and 256 reading 0% to
   * 100%. It reports back by storing its value as the pane's input value, which the fill opacity
   * action reads after OK.
   */
  static JSlider getSlider(final JOptionPane optionPane) {
    JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 256, 256);
    slider.setMajorTickSpacing(32);
    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    Hashtable labelTable = new Hashtable( );
    labelTable.put( new Integer( 1 ), new JLabel("0%") );
    labelTable.put( new Integer( 256 ), new JLabel("100%") );
    labelTable.put( new Integer( 128), new JLabel("50%") );
    labelTable.put( new Integer( 64), new JLabel("25%") );
    labelTable.put( new Integer( 192), new JLabel("75%") );

    slider.setLabelTable( labelTable );

    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        JSlider slider = (JSlider)ce.getSource();
        // Only the final value after a drag is stored, not every intermediate step.
        if (!slider.getValueIsAdjusting()) {
          optionPane.setInputValue(new Integer(slider.getValue()));
        }
      }
    });
    return slider;
  }
}
