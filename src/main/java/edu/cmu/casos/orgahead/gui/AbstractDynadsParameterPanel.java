/*
 * A base Swing panel that shows one text field per parameter, grouped into tabs, and loads or
 * saves the field values as a two-row CSV file. Subclasses supply the parameter list and the set
 * of type objects. The constructor calls createControls, which builds the fields, then one form
 * tab per type, then the button listeners; layoutControls then places the tabs above the Load and
 * Save buttons. Values move between the fields and files as maps from IDynadsParameter to String:
 * parseParameterFile builds one for setParameterValues, and getParameterValues builds one for
 * DynadsController.createParameterFile.
 */
package edu.cmu.casos.orgahead.gui;

import com.jidesoft.swing.JideTabbedPane;
import com.opencsv.CSVReader;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.DynadsController.IDynadsParameter;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public abstract class AbstractDynadsParameterPanel extends JPanel {
  protected final OrgAheadController orgaheadController;
  protected JideTabbedPane parameterPanel = new JideTabbedPane();
  /**
   * Keyed by the type objects from getParameterTypes. It is filled before any tab is added,
   * because each tab looks its panel up here.
   */
  private Map<Object, JPanel> parameterPanelMap = new HashMap<>();
  /**
   * One field per parameter. The field is both the input control and the only place the value is
   * held.
   */
  private Map<IDynadsParameter, JTextField> parameterControls = new HashMap<>();
  protected WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
  protected JButton loadParametersButton = new JButton("Load Parameters");
  protected JButton saveParametersButton = new JButton("Save Parameters");
  protected final DynadsController dynadsController;
  private final CasosFileChooser chooser;

  public AbstractDynadsParameterPanel(final OrgAheadController orgaheadController) {
    super(new BorderLayout());
    this.orgaheadController = orgaheadController;
    this.dynadsController = new DynadsController(orgaheadController);
    this.chooser = new CasosFileChooser(this.orgaheadController.getPreferencesModel(), "DynadsDirectoryKey");
    // createControls calls the abstract getParameters and getParameterTypes while this constructor
    // is still running. Subclass implementations must therefore not rely on the subclass's own
    // fields, which are not yet assigned at this point.
    createControls();
    layoutControls();
  }

  /**
   * Each parameter's getType() must return the very object listed in getParameterTypes, because
   * grouping compares with ==. A parameter whose type is not listed gets a field but appears on no
   * tab.
   */
  protected abstract IDynadsParameter[] getParameters();

  protected abstract Object[] getParameterTypes();

  /**
   * The whole file is parsed before any field changes, so a read failure leaves every field as it
   * was. Parameters absent from the file keep their current text.
   */
  public void setParameterValues(final String file) {
    try {
      final Map<IDynadsParameter, String> map = parseParameterFile(file);
      for (final Map.Entry<IDynadsParameter, String> entry : map.entrySet()) {
        setParameter(entry.getKey(), entry.getValue());
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  private String getParameterValue(final IDynadsParameter parameter) {
    return getParameterControl(parameter).getText().trim();
  }

  public Map<IDynadsParameter, String> getParameterValues() {
    Map<IDynadsParameter, String> map = new HashMap<>();
    for (IDynadsParameter parameter : getParameters()) {
      final String value = getParameterValue(parameter);
      // Blank or whitespace-only fields are left out, so a saved file carries only the parameters
      // that have text.
      if (!value.isEmpty()) {
        map.put(parameter, value);
      }
    }
    return map;
  }

  protected void createControls() {
    // The fields must exist before createPredictorPanel runs, because it fetches them from
    // parameterControls rather than creating them.
    for (IDynadsParameter parameter : getParameters()) {
      parameterControls.put(parameter, new JTextField());
    }
    for (Object pred: getParameterTypes()) {
      parameterPanelMap.put(pred, createPredictorPanel(pred));
    }

    for (Object pred: getParameterTypes()) {
      JScrollPane scrollPane = new JScrollPane(parameterPanelMap.get(pred));
      scrollPane.setBorder(null);
      parameterPanel.addTab(pred.toString(), scrollPane);
    }

    loadParametersButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(AbstractDynadsParameterPanel.this)) {
          setParameterValues(chooser.getSelectedFile().getAbsolutePath());
        }
      }
    });
    saveParametersButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(AbstractDynadsParameterPanel.this)) {
          try {
            // The current field values, blanks excluded, are written to the chosen path; a write
            // error only prints a stack trace.
            DynadsController.createParameterFile("sample", getParameterValues(), chooser.getSelectedFile().getAbsolutePath());
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        }
      }
    });
  }

  protected void layoutControls() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(parameterPanel, BorderLayout.CENTER);
    final Box buttonPanel = Box.createHorizontalBox();
    buttonPanel.add(loadParametersButton);
    buttonPanel.add(saveParametersButton);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    this.add(panel, BorderLayout.CENTER);
  }

  private JPanel createPredictorPanel(final Object currentPredictor) {
    final AbstractFormPanel formPanel = new AbstractFormPanel();
    // Create the panel
    for (final IDynadsParameter param : getParametersOfType(currentPredictor)) {
      final JLabel label = new JLabel(param.toString());
      final String description = "<html><b>" + param.getShortDescription() + "</b><br>" + param.getLongDescription();
      label.setToolTipText(description);
      final JTextField control = getParameterControl(param);
      control.setToolTipText(description);
      formPanel.addLabeledComponent(formPanel, label, control);
    }
    formPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    formPanel.fillPanel(formPanel);
    return formPanel;
  }

  private JTextField getParameterControl(final IDynadsParameter parameter) {
    return parameterControls.get(parameter);
  }

  protected void setParameter(final IDynadsParameter parameter, final String value) {
    final JTextField control = parameterControls.get(parameter);
    // A parameter with no field is ignored rather than causing an error.
    if (control != null) {
      control.setText(value);
    }
  }

  private List<IDynadsParameter> getParametersOfType(Object type) {
    List<IDynadsParameter> subset = new ArrayList<>();
    for (IDynadsParameter parameter : getParameters()) {
      // Compares by identity, not equals.
      if (parameter.getType() == type) {
        subset.add(parameter);
      }
    }
    return subset;
  }

  /**
   * Expects a header row of parameter tags and one row of values in the same column order; later
   * rows are never read. For example, header "A,X" with values "5,7", where only A matches a
   * parameter tag, yields {A's parameter → "5"}, and the X column is skipped.
   */
  private Map<IDynadsParameter, String> parseParameterFile(final String file) throws IOException {
    final UnicodeReader reader = new UnicodeReader(new FileInputStream(file), "UTF-8");
    final CSVReader csvReader = new CSVReader(reader, ',');
    final String[] header = csvReader.readNext();
    final String[] values = csvReader.readNext();
    Map<IDynadsParameter, String> parameterValues = new HashMap<>();
    int col = 0;
    // col advances for every header cell, matched or not, so each value stays aligned with its own
    // column.
    for (final String tag : header) {
      final IDynadsParameter dynadsParameter = getParameterFromHeader(tag);
      if (dynadsParameter != null) {
        parameterValues.put(dynadsParameter, values[col]);
      }
      ++col;
    }
    csvReader.close();
    return parameterValues;
  }

  private IDynadsParameter getParameterFromHeader(final String tag) {
    IDynadsParameter parameter = null;
    for (IDynadsParameter param : getParameters()) {
      // Tags match case-insensitively, and the first parameter in getParameters order wins. If
      // nothing matches, the result is null and the column is dropped.
      if (tag.equalsIgnoreCase(param.getTag())) {
        parameter = param;
        break;
      }
    }
    return parameter;
  }

}
