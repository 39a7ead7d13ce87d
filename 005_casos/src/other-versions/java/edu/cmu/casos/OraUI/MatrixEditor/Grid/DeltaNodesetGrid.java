/*
 * Colours the cells of a node-set grid by pending delta operations, so the user can see which
 * nodes or attributes are being added, modified or removed. For each rendered cell,
 * prepareRenderer finds the row's visible node and its DeltaNode in the KeySetDeltaNodeModel, then
 * getDeltaColoring picks an Operation from the node's own operation and the column's property
 * identity, using getPropertyOperation for attribute columns. A non-NULL operation takes its
 * background from DeltaToolPanel; otherwise the usual selection or white background is used.
 * Editing and the Ctrl+A, Ctrl+D and Delete keys are handed to the owning editor panel.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.AbstractEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.NodesetEditorPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

public class DeltaNodesetGrid extends KeySetGrid<OrgNode> {

  /**
   * Panel that receives the keyboard commands; getDeltaColoring also casts it to
   * NodesetEditorPanel to read column identities.
   */
  AbstractEditorPanel editorPanel;

  public DeltaNodesetGrid(AbstractEditorPanel editorPanel, int r, int c) {
    super(r, c);
    this.editorPanel = editorPanel;
  }

  /**
   * The inherited keySetModel must be a KeySetDeltaNodeModel, or this cast throws
   * ClassCastException when a cell is rendered.
   */
  KeySetDeltaNodeModel getKeySetModel() {
    return (KeySetDeltaNodeModel)keySetModel;
  }

  @Override
  public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {
    Component c = renderer.getRendererComponent(row, column, gridModel.getValueAt(row, column),
        styleModel.getCellStyle(row, column),
        isSelected(row, column),
        selectionModel.getAnchorRow() == row && selectionModel.getAnchorColumn() == column && isFocusOwner(), this);

    // Rows map to the model's visible elements, so the node is looked up by view row and not by
    // position in the full set.
    OrgNode rowNode = getKeySetModel().getVisibleElementAt(row);
    DeltaMetaNetworkFactory.DeltaNode node =
        getKeySetModel().getDeltaNode(rowNode);
    
    Operation op = getDeltaColoring(node, row, column);
    // Delta colouring wins over selection: a selected cell of a removed node still shows the
    // removal colour.
    if (Operation.NULL != op) {
      Color bkg = DeltaToolPanel.getNodeBackgroundOperationColor(node, op);
      c.setBackground(bkg);
    } else {
      if (isSelected(row, column)) {
        c.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
      } else {
        c.setBackground(Color.WHITE);
      }
      c.setForeground(Color.BLACK);
    }

    return c;
  }

  /**
   * Rules: a null delta node gives NULL; REMOVE colours every cell; MODIFY and ADD depend on the
   * column; any other operation gives NULL. Example: a MODIFY node whose title is "" gives REMOVE
   * in the title column.
   */
  Operation getDeltaColoring(DeltaMetaNetworkFactory.DeltaNode deltaNode, int row, int column) {
    Operation op = Operation.NULL;

    if (deltaNode == null) {
      return op;
    }

    if (deltaNode.getOperation() == Operation.REMOVE) {
      op = Operation.REMOVE;
    } else if (deltaNode.getOperation() == Operation.MODIFY) {
      // The editor panel must be a NodesetEditorPanel here, or the cast throws ClassCastException
      // for MODIFY nodes.
      IPropertyIdentity id = ((NodesetEditorPanel)editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnName(column);
      if (id.equals(KeySetNodeModel.ENTITY_TITLE)) {
        // A null title means the title was not changed, so the cell keeps NULL; an empty title
        // counts as removing it.
        if (deltaNode.getTitle() != null) {
          if (deltaNode.getTitle().isEmpty()) {
            op = Operation.REMOVE;
          } else {
            op = Operation.MODIFY;
          }
        }
      } else if (id.equals(KeySetNodeModel.ENTITY_ID)) {
        // Can't change the ID of a node
      } else {
        op = getPropertyOperation(deltaNode, id);
      }
    } else if (deltaNode.getOperation() == Operation.ADD) {
      IPropertyIdentity id = ((NodesetEditorPanel)editorPanel).getEditor().getKeySetColumnHeaderModel().getColumnName(column);
      // A new node colours both its title and ID cells as ADD, while attribute cells show only
      // their own property changes.
      if (id.equals(KeySetNodeModel.ENTITY_TITLE) || id.equals(KeySetNodeModel.ENTITY_ID)) {
        op = Operation.ADD;
      } else {
        op = getPropertyOperation(deltaNode, id);
      }
    }

    return op;
  }

  /**
   * Scans every property and compares ids ignoring case, so "AGE" matches "age". A match with an
   * empty value-operation list keeps the previous result. Because the loop never stops early, a
   * later match overrides an earlier one. Each matching property must be a DeltaProperty for the
   * cast to succeed.
   */
  Operation getPropertyOperation(DeltaMetaNetworkFactory.DeltaNode node, Object name) {
    Operation op = Operation.NULL;
    String propId = ((IPropertyIdentity)name).getId();
    for (IProperty property : node.getPropertyList()) {
      if (property.getIdentity().getId().equalsIgnoreCase(propId)) {
        DeltaMetaNetworkFactory.DeltaProperty deltaProperty = (DeltaMetaNetworkFactory.DeltaProperty)property;
        if (!deltaProperty.getValueOperationList().isEmpty()) {
          // Only the first value operation decides the colour, even when several are queued for
          // the property.
          op = ((DeltaInterfaces.IDeltaPropertyValueOperation)deltaProperty.getValueOperationList().get(0)).getOperation();
        }
      }
    }
    return op;
  }

  @Override
  public Component prepareEditor(GridCellEditor editor, int row, int column) {
    Component c = editor.getEditorComponent(row, column, gridModel.getValueAt(row, column), styleModel.getCellStyle(row, column), isSelected(row, column), this);
    // Selecting the text lets typing replace the old value, and the thick border marks the cell
    // being edited.
    if (c instanceof JTextField) {
      ((JTextField) c).selectAll();
      ((JTextField) c).setBorder(new LineBorder(Color.BLACK, 2));
    }
    return c;
  }

  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    // getModifiersEx must equal CTRL_DOWN_MASK exactly, so Ctrl+Shift+A is not caught here; Delete
    // is caught with any modifiers.
    if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
      editorPanel.selectAll();
      return true;
    } else if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
      editorPanel.fillDownCells();
      return true;
    } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
      editorPanel.clearSelectedCells();
      return true;
    } else {
      // Any key not matched here goes to the superclass bindings.
      return super.processKeyBinding(ks, e, condition, pressed);
    }
  }
}
