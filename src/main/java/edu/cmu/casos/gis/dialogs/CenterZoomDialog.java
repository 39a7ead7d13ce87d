/*
 * Provides a dialog that shows the map manager's current center (x as longitude, y as latitude)
 * and zoom in three number fields, and writes edited values back. The constructor stores the
 * frame, reads the map state and builds the widgets in initGUI, which ends by calling refresh to
 * fill the fields. Refresh pulls center and zoom from the map manager into the fields, apply reads
 * the fields' committed values and pushes them to the map manager, and toggle refreshes whenever
 * the dialog is shown, so showing it again discards unapplied edits. Every map access goes through
 * getMapManager, so the frame must be stored first.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gui.dialogs.CasosDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CenterZoomDialog extends CasosDialog {
     private JPanel centerPanel;
     private JLabel yLabel;
     private JButton applyButton;
     private JButton refreshButton;
     private JButton closeButton;
     private JPanel buttonPanel;
     private JFormattedTextField xTextfield;
     private JPanel zoomPanel;
     private JPanel yPanel;
     private JLabel instructions;
     private JPanel topPanel;
     private JPanel mainPanel;
     private JFormattedTextField zoomTextfield;
     private JLabel zoomLabel;
     private JPanel xPanel;
     private JFormattedTextField yTextfield;
     private JLabel xLabel;

     /**
      * Last center and zoom read from the map manager; refresh overwrites them each time, and
      * index 0 of the center is x while index 1 is y.
      */
     private double [] initCenter;
     private double initZoom;
     private final AbstractGISFrame gisFrame;


    public CenterZoomDialog(AbstractGISFrame frame) {
        super(frame, false, frame.getPreferencesModel());

        // Must be assigned before initGUI runs, because initGUI ends in refresh, which reaches the
        // map manager through this frame.
        this.gisFrame = frame;
        this.initCenter = getMapManager().getCenter();
        this.initZoom = getMapManager().getZoom();
        initGUI();
    }

    /**
     * Looks the manager up from the frame on every call instead of caching it, so the dialog
     * always works with whatever manager the frame returns at that moment.
     */
    public GISMapManager getMapManager() {
        return gisFrame.getMapManager();
    }

    private void initGUI() {
        // Any exception while building is only printed, which leaves the dialog with whatever
        // widgets were added before the failure.
        try {
               BorderLayout thisLayout = new BorderLayout();
               getContentPane().setLayout(thisLayout);

                 {
                     buttonPanel = new JPanel();
                     // With rows set to 1, GridLayout ignores the column count, so the three
                     // buttons are laid out side by side in one row of three cells whatever
                     // setColumns says.
                     GridLayout buttonPanelLayout = new GridLayout(1, 1);
                     buttonPanelLayout.setHgap(5);
                     buttonPanelLayout.setVgap(5);
                     buttonPanelLayout.setColumns(1);
                     buttonPanel.setLayout(buttonPanelLayout);
                     getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                     {
                         refreshButton = new JButton();
                         buttonPanel.add(refreshButton);
                         refreshButton.setText("Refresh");
                     }
                     {
                         applyButton = new JButton();
                         buttonPanel.add(applyButton);
                         applyButton.setText("Apply");
                     }
                     {
                         closeButton = new JButton();
                         buttonPanel.add(closeButton);
                         closeButton.setText("Close");
                         closeButton.addActionListener(new ActionListener() {

                             public void actionPerformed(ActionEvent actionEvent) {
                                 // Close goes through toggle(false), which skips the refresh that
                                 // showing the dialog triggers.
                                 toggle(false);
                             }
                         });
                     }


                 }
                 {
                     // These listeners are attached in a later block, after all three buttons
                     // exist; moving them above the button creation would dereference null fields.
                     refreshButton.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent event) {
                               refresh();
                           }
                       });

                      applyButton.addActionListener(new ActionListener() {
                          public void actionPerformed(ActionEvent event) {
                              apply();
                          }
                      });

                   }
            {
                topPanel = new JPanel();
                getContentPane().add(topPanel, BorderLayout.NORTH);
                {
                    instructions = new JLabel();
                    topPanel.add(instructions);
                    instructions.setText("Change or Copy Center Location or Zoom.");
                }
            }
            {
                mainPanel = new JPanel();
                BoxLayout mainLayout = new BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS);
                mainPanel.setLayout(mainLayout);
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                {
                    centerPanel = new JPanel();
                    mainPanel.add(centerPanel);
                    BorderLayout centerPanelLayout = new BorderLayout();
                    centerPanel.setLayout(centerPanelLayout);
                    {
                        xPanel = new JPanel();
                        centerPanel.add(xPanel, BorderLayout.CENTER);
                        {
                            xLabel = new JLabel();
                            xPanel.add(xLabel);
                            xLabel.setText("X (Longitude)");
                        }
                        {
                            // NumberFormat.getInstance uses the default locale, so typed grouping
                            // and decimal separators follow it, and parsed values can come back as
                            // Long or Double, which is why apply reads them as Number.
                            xTextfield = new JFormattedTextField(NumberFormat.getInstance());
                            xTextfield.setColumns(10);
                            xPanel.add(xTextfield);
                        }
                    }
                    {
                        yPanel = new JPanel();
                        // Y goes to NORTH and X to CENTER, so latitude is shown above longitude.
                        centerPanel.add(yPanel, BorderLayout.NORTH);
                        {
                            yLabel = new JLabel();
                            yPanel.add(yLabel);
                            yLabel.setText("Y (Latitude)");
                        }
                        {
                            yTextfield = new JFormattedTextField(NumberFormat.getInstance());
                            yTextfield.setColumns(10);
                            yPanel.add(yTextfield);
                        }
                    }
                }
                {
                    zoomPanel = new JPanel();
                    mainPanel.add(zoomPanel);
                    {
                        zoomLabel = new JLabel();
                        zoomPanel.add(zoomLabel);
                        zoomLabel.setText("Zoom:");
                    }
                    {
                        zoomTextfield = new JFormattedTextField(NumberFormat.getInstance());
                        zoomTextfield.setColumns(10);
                        zoomPanel.add(zoomTextfield);
                    }
                }
            }

            // Fills the fields with the current map state; all three text fields must already
            // exist here, since refresh writes into them.
            refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void apply() {
        // getValue returns the last committed value, not the raw text, so an edit counts only once
        // it has been committed, for example when focus leaves the field; each field must hold a
        // number for these casts to succeed.
        double x = ((Number) xTextfield.getValue()).doubleValue();
        double y = ((Number) yTextfield.getValue()).doubleValue();
        double zoom = ((Number) zoomTextfield.getValue()).doubleValue();
        getMapManager().setCenter(x, y);
        getMapManager().setZoom(zoom);
    }

    private void refresh() {
        // Re-reads the map every time, so the fields show its state now rather than when the
        // dialog was built; the doubles are boxed to Double for setValue.
        initCenter = getMapManager().getCenter();
        initZoom = getMapManager().getZoom();
        xTextfield.setValue(initCenter[0]);
        yTextfield.setValue(initCenter[1]);
        zoomTextfield.setValue(initZoom);
    }

    protected void setDefaultBounds() {
        // Places the dialog at the screen origin, 400 wide and 600 high.
        setBounds(0, 0, 400, 600);
    }

    /**
     * Extends the parent's toggle so that each showing reloads the fields, dropping any values
     * typed but not applied.
     */
    public void toggle(boolean show) {
        super.toggle(show);
        if (show) {
            refresh();
        }
    }
}
