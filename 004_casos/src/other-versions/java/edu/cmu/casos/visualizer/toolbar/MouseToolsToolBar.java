package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.PainterDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A class to create a tool bar with the mouse-based action tools.
 *
 */
public class MouseToolsToolBar extends CasosToolBar {

   /**
    * Holds the shared mouse mode, switched by each tool button.
    */
   private TouchgraphCanvas tgPanel;

   private TouchgraphLayoutPanel glPanel;

   private VisualizerController controller;

   /**
    * ciToolbar and hostContentPane are set by their setters; the creator and eraser buttons and
    * turnOffAllOthers use them without a null check on hostContentPane, so both must be set before
    * any creator tool is used.
    */
   private CreatorInputToolBar ciToolbar;

   private Container hostContentPane;

   private JToggleButton selectButton = new JToggleButton();

   private JToggleButton paintButton = new JToggleButton();

   private PainterDialog paintDialog;

   private JToggleButton panButton = new JToggleButton();

   private JToggleButton nodesButton = new JToggleButton();

   private JToggleButton linksButton = new JToggleButton();

   private JToggleButton eraserButton = new JToggleButton();

   /**
    * buttonListA holds the navigation and paint tools, buttonListCreators the node, link and
    * eraser tools. turnOffAllOthers clears both lists, so only one button in either group stays
    * on.
    */
   private List<JToggleButton> buttonListA = new ArrayList<JToggleButton>();

   private List<JToggleButton> buttonListCreators = new ArrayList<JToggleButton>();

   public MouseToolsToolBar(VisualizerFrame frame, TouchgraphCanvas tgPanel,
                            TouchgraphLayoutPanel glPanel) {
      super(frame.getController().getOraController(), frame.getMenuManager().getMenuActionMap());

      setName("Mouse-Based Tools");
      this.tgPanel = tgPanel;
      this.glPanel = glPanel;
      this.controller = frame.getController();

      // >>>>>>>> 1. Create Button Controls
      createButton(this.selectButton, "Marquee", "Select Nodes");
      createButton(this.paintButton, "Pen", "Paint");
      createButton(this.panButton, "Drag", "Pan Image");
      createButton(this.nodesButton, "NodeCreator", "Node Creator");
      createButton(this.linksButton, "LinkCreator", "Link Creator");
      createButton(this.eraserButton, "Eraser3",
              "Node/Link Eraser");

      // >>>>>>>> 2. Create button groups
      this.buttonListA.add(this.panButton);
      this.buttonListA.add(this.selectButton);
      this.buttonListA.add(this.paintButton);

      this.buttonListCreators.add(this.nodesButton);
      this.buttonListCreators.add(this.linksButton);
      this.buttonListCreators.add(this.eraserButton);

      // >>>>>>>> 3. Add button listeners to buttons
      addButtonListeners();

      // >>> 4. Assemble gui
      for (JToggleButton b : this.buttonListA) this.add(b);
      addSeparator();
      for (JToggleButton c : this.buttonListCreators) this.add(c);
      addSeparator();

      // >>> 5. Activate the pan mode
      this.panButton.doClick();

      super.createActionControls();
   }

   // $ Creates the button with the path for the image
   // $ in the image directory
   private void createButton(AbstractButton button, String imageName,
                             String toolTip) {
      // >>>>> Set the image to the button
      button.setIcon(getIcon(imageName));

      // >>>>> Set the margins of the button
      button.setMargin(new Insets(0, 0, 0, 0));

      // >>>>> Add the button tooltip
      button.setToolTipText(toolTip);

      // >>>>> Don't paint the focus indicator
      button.setFocusPainted(false);
   }

   private ImageIcon getIcon(String imageName) {
      String path = VisualizerConstants.IMAGE_PATH + imageName + ".png";
      return new ImageIcon(path);
   }

   // $ Desmits all the toggle buttons but the one passed in
   private void turnOffAllOthers(JToggleButton origin) {
      // >>>>> Close the paint dialog if it is visible
      if (this.paintDialog != null) this.paintDialog.setVisible(false);

      // >>>>> Close the n/e/lcreator dialog if it is visible
      if (this.ciToolbar != null) {
         this.ciToolbar.setVisible(false);
         // Removing the toolbar from the host pane matters because each creator listener adds it
         // again; with this step it is only present while a creator tool is on.
         this.hostContentPane.remove(this.ciToolbar);
      }

      // >>>>> Turn off all the original buttons but this one
      for (JToggleButton b : this.buttonListA) if (b != origin) b.setSelected(false);

      // >>>>> Turn off all the creator buttons but this one
      for (JToggleButton c : this.buttonListCreators) if (c != origin) c.setSelected(false);
   }

   /**
    * Every listener follows the same rule: turning a button on switches mode, and clicking a
    * button that is already on turns it back on, so there is always one active tool.
    */
   private void addButtonListeners() {
      // >>>>> nodesButton:
      this.nodesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button. toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>Nodes Creator toggled on." );

               // >>>>> Change internal mouse mode to creator mode.
               tgPanel.MouseMode = tgPanel.MOUSEMODE_CREATOR;

               // >>>>> Have the layout panel's LayoutManager activate GUI
               // elements associated with node, edge, & eraser tool use
               glPanel.activateNodeCreatorUI(ciToolbar);

               // >>>>> Desmit all but this button since only
               // one button on at a time
               turnOffAllOthers(nodesButton);

               // >>>>> Turn on the nodes mode of CreatorInputToolBar
               ciToolbar.toggleNodesetMode();

               // >>>>> Turn the NodeCreatorPanel on & embed in layoutPanel
               ciToolbar.setVisible(true);

               // >>>>> Stop the layout
               controller.stopLayout();

               // >>>>> Turn the toolbar on in the host window
               hostContentPane.add(ciToolbar, BorderLayout.NORTH);
            } else {
               // >>>>> If not currently active, keep on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });

      // >>>>> EraserButton:
      this.eraserButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>EraserS toggled on." );

               // >>>>> Change internal mouse mode to creator mode.
               tgPanel.MouseMode = tgPanel.MOUSEMODE_CREATOR;

               // >>>>> Have the layout panel's LayoutManager activate GUI
               // elements associated with eraser tool use
               glPanel.activateEraserUI(ciToolbar);

               // >>>>> Desmit all but this button since only
               // one button on at a time
               turnOffAllOthers(eraserButton);

               // >>>>> Turn on the eraser mode of CreatorInputToolBar
               ciToolbar.toggleEraserMode();

               // >>>>> Turn the NodeCreatorPanel on & embed in layoutPanel
               ciToolbar.setVisible(true);

               // >>>>> Turn the toolbar on in the host window
               hostContentPane.add(ciToolbar, BorderLayout.NORTH);
            } else {
               // if not currently active, keep on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });

      // >>>>> LinksButton:
      this.linksButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>Links Creator toggled on." );

               // >>>>> Change internal mouse mode to creator mode.
               tgPanel.MouseMode = tgPanel.MOUSEMODE_CREATOR;

               // >>>>> Have the layout panel's LayoutManager activate GUI
               // elements associated with edge tool use
               glPanel.activateLinkCreatorUI(ciToolbar);

               // >>>>> Desmit all but this button since only
               // one button on at a time
               turnOffAllOthers(linksButton);

               // >>>>> Turn on the links mode of CreatorInputToolBar
               ciToolbar.toggleNetworkMode();

               // >>>>> Turn the NodeCreatorPanel on and embed in layoutPanel
               ciToolbar.setVisible(true);

               // >>>>> Turn the toolbar on in the host window
               hostContentPane.add(ciToolbar, BorderLayout.NORTH);
            } else {
               // if not currently active, keep on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });

      // >>>>> SelectButton:
      this.selectButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>Select button toggled on." );
               tgPanel.MouseMode = tgPanel.MOUSEMODE_SELECT;

               // >>>>> Have layout panel (i.e. layout mgr) initialize UI elements
               glPanel.activateMultiSelectUI();

               // >>>>> Desmit all but this button since only one button on at a time
               turnOffAllOthers(selectButton);
            } else {
               // If not active, keep it on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });

      // >>>>> PaintButton:
      this.paintButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>Paint button toggled on." );
               // >>>>> Set the mouse mode to MOUSEMODE_PAINT
               tgPanel.MouseMode = tgPanel.MOUSEMODE_PAINT;

               // >>>>> Desmit all but this button since only one button on at a time
               turnOffAllOthers(paintButton);

               // >>>>> Show the dialog
               paintDialog = new PainterDialog(controller.getFrame());
               paintDialog.setVisible(true);

               // >>>>> Have layout panel (i.e. layout mgr) initialize UI elements
               glPanel.activatePainterUI();
            } else {
               // If not active, keep it on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });

      // >>>>> PanButton:
      this.panButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // >>>>> Get current state of button toggle on or off.
            Boolean isSelected = Boolean.valueOf(
                    ((JToggleButton) e.getSource()).isSelected());

            if (isSelected.booleanValue()) {
               controller.getOraController().addEventString("<Visualizer:Toolbar>Pan button toggled on." );
               // >>>>> Set the mouse mode to MOUSEMODE_PAN
               tgPanel.MouseMode = tgPanel.MOUSEMODE_PAN;

               // >>>>> Have layout panel (i.e. layout mgr) initialize UI elements
               glPanel.activateNavigateUI();

               // >>>>> Desmit all but this button since only one button on at a time
               turnOffAllOthers(panButton);
            } else {
               // If not active, keep it on!
               ((JToggleButton) e.getSource()).setSelected(true);
            }

            // Update the mouse cursor...
            tgPanel.updateMouseCursor();
         }
      });
   }

   public void setCreatorInputToolBar(CreatorInputToolBar creatorInputToolBar) {
      this.ciToolbar = creatorInputToolBar;
   }

   public void setHostContentPane(Container hostContentPane) {
      this.hostContentPane = hostContentPane;
   }

   /**
    * Hides and disables the creator tools and forces pan mode. The navigate UI is only activated
    * when pan was not already on, so it is not set up twice.
    */
   public void removeCreatorTools() {
      for (JToggleButton button : buttonListCreators) {
         button.setVisible(false);
         button.setEnabled(false);
      }

      // >>>>> Set mouse mode back to navigate
      this.tgPanel.MouseMode = tgPanel.MOUSEMODE_PAN;

      // >>>>> Update mouse mode buttons if necessary
      if (!this.panButton.isSelected()) glPanel.activateNavigateUI();

      turnOffAllOthers(this.panButton);
   }

   protected List<MenuBuilder.CasosAction> createDefaultActionList() {
      // Returning null means the toolbar has no default actions; createActionControls is called in
      // the constructor after the buttons are added.
      return null;
   }

   public CasosFrame getFrame() {
      return controller.getFrame();
   }
}
