/*
 * A row for one GIS file layer: the checkbox shows or hides the layer on the controller's map
 * manager. Clicking the swatch opens a popup for border and fill color, and adds border and fill
 * opacity items when the map manager is a WWJMapManager. Each color change goes first to the base
 * label, then into the layer, and is then pushed to the map manager with updateLayer so the map
 * redraws it.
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

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.colorchooser.ColorSelectionModel;

public class GISLayerLabel extends LayerLabel {

    public final GISController controller;
    public final GISFileLayer layer;

    public GISLayerLabel(final GISController controller, final GISFileLayer layer, int depth) {

        // The row starts checked whatever the layer's current visibility. It takes its text from
        // the layer's toString and its swatch color from the layer's outline color.
        super(layer.toString(), depth, layer.getOutlineColor(), true);
        this.controller = controller;
        this.layer = layer;
    }

    /**
     * The manager is fetched from the controller on each call rather than kept in a field.
     */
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
    public void setColor(Color c) {
        // The base call updates the swatch color first, and the layer then gets the new outline
        // color. updateLayer runs last, so it sees the changed value.
        super.setColor(c);
        layer.setOutlineColor(c);
        getMapManager().updateLayer(layer);
    }

    @Override
    public void setFillColor(Color c) {
        super.setFillColor(c);
        // This follows the same order as setColor, but sets the fill color on the layer.
        layer.setFillColor(c);
        getMapManager().updateLayer(layer);

    }

    @Override
    public String toString() {
        return layer.toString();
    }

    /**
     * This replaces the base single-color dialog with a popup menu, and clicks on any component
     * other than the swatch are ignored.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == colorLabel) {
            // One chooser is created per click and shared by both color actions. The menu item
            // picked decides whether OK applies the selection as the border or the fill color.
            final JColorChooser colorChooser = new JColorChooser();
            colorChooser.setPreviewPanel(new JPanel());
            JPopupMenu pop = new JPopupMenu();

            pop.add(new AbstractAction("Change Border Color") {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    ActionListener okListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ColorSelectionModel model = colorChooser.getSelectionModel();
                            setColor(model.getSelectedColor());
                            GISLayerLabel.this.repaint();
                        }
                    };
                    // The dialog is modal, so setVisible blocks until it closes. Only OK runs
                    // okListener, and the null cancel listener leaves both colors as they were.
                    JDialog colorDialog = JColorChooser.createDialog(null,
                            "Select an New Color",
                            true,
                            colorChooser,
                            okListener,
                            null);
                    colorDialog.setVisible(true);
                }
            });

            pop.add(new AbstractAction("Change Fill Color") {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    ActionListener okListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ColorSelectionModel model = colorChooser.getSelectionModel();
                            setFillColor(model.getSelectedColor());
                            GISLayerLabel.this.repaint();
                        }
                    };
                    JDialog colorDialog = JColorChooser.createDialog(null,
                            "Select an New Color",
                            true,
                            colorChooser,
                            okListener,
                            null);
                    colorDialog.setVisible(true);
                }
            });

            // Opacity items appear only with the WWJ map manager. OUTLINE or INTERIOR tells the
            // dialog from getOpacityDialog which part of the layer it adjusts.
            if (this.getMapManager() instanceof WWJMapManager){
                pop.add(new AbstractAction("Change Border Opacity") {
                    @Override
                    public void actionPerformed(final ActionEvent evt)
                    {
                        final GISOpacityDialog opacDialog =
                                GISOpacityDialog.getOpacityDialog(controller, layer, GISOpacityDialog.ElementOpacity.OUTLINE);
                        opacDialog.setVisible(true);

                    }
                });
                pop.add(new AbstractAction("Change Fill Opacity") {
                    @Override
                    public void actionPerformed(final ActionEvent evt)
                    {
                        final GISOpacityDialog opacDialog =
                                GISOpacityDialog.getOpacityDialog(controller, layer, GISOpacityDialog.ElementOpacity.INTERIOR);
                        opacDialog.setVisible(true);
                    }
                });

            }
            // The menu opens at the click point, relative to the swatch that raised the event.
            pop.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }
}
