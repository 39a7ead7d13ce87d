/*
 * Embeds the tabbed node selector in a dialog and adds a bottom button row whose Close button
 * hides the owning dialog. The two-argument factory takes the selected parent meta-matrix from the
 * dataset controller and hands it to the three-argument factory. That factory builds the
 * component, attaches a KeySetNodeController and only then sets the meta-matrix, because
 * setMetaMatrix passes it on to the controller. createControls lets the superclass build its
 * controls first, then lays out the north, center and south regions in a BorderLayout.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class NodeSelectorDialogComponent extends NodeSelectorTabbedComponent {



  private JButton closeButton;

  /**
   * The dialog that the Close button hides by calling toggle(false).
   */
  private CasosDialog owner;
  /**
   * Set only by createSouthPanel and read by removeSouthPanel.
   */
  private Box buttonPanel;

  public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(OraController controller, CasosDialog owner) {
    MetaMatrix metaMatrix = controller.getDatasetController().getSelectedParentMetaMatrix();
    return createBasicNodeSelectorComponent(controller, owner, metaMatrix);
  }

  public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(OraController controller, CasosDialog owner, MetaMatrix metaMatrix) {
    // The flag is passed as true, so the superclass receives true for its tab setting.
    NodeSelectorDialogComponent component = new NodeSelectorDialogComponent(true, controller.getPreferencesModel(), owner);

    final KeySetNodeController nsController = new KeySetNodeController(component);
    component.setController(nsController);
    component.setMetaMatrix(metaMatrix);

    return component;
  }

  public NodeSelectorDialogComponent(boolean allowTabs, PreferencesModel preferencesModel, CasosDialog owner) {
    super(allowTabs);
    this.owner = owner;
  }

  @Override
  protected void createControls() {
    super.createControls();
    setLayout(new BorderLayout());
    createNorthControls(this);
    createCenterControls(this);
    createSouthPanel(this);
  }


  /**
   * The button box is wrapped by WindowUtils.wrapRight before it is added to the south edge of the
   * given container.
   */
  protected void createSouthPanel(Container parent) {
    buttonPanel = Box.createHorizontalBox();
    buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        owner.toggle(false);
      }
    });
    buttonPanel.add(closeButton);

    parent.add(WindowUtils.wrapRight(buttonPanel), BorderLayout.SOUTH);
  }

  /**
   * buttonPanel is created only in createSouthPanel, so calling this before createControls throws
   * a NullPointerException.
   */
  public void removeSouthPanel() {
    buttonPanel.remove(closeButton);
    remove(buttonPanel);
  }
}
