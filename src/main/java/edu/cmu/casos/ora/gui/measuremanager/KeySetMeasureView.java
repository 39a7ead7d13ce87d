/*
 * Shows measures in a key-set grid backed by the key-set model of a shared MeasureManagerModel,
 * hiding the first-name and last-name columns. After base initialization succeeds, it lets rows
 * toggle on a click or the space key and installs tool tips that show a measure's name above its
 * word-wrapped description.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.IKeySetToolTipProvider;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetMeasureView extends KeySetGridView<KeySetMeasureItem>
{

  private final MeasureManagerModel measureManagerModel;

  public KeySetMeasureView(MeasureManagerModel measureManagerModel)
  {

    super(measureManagerModel.getKeySetModel());

    super.setGridFilterViewControl(new KeySetToggleableFilterPanel<KeySetMeasureItem>(true));

    this.measureManagerModel = measureManagerModel;

  }

  public MeasureManagerModel getMeasureManagerModel()
  {

    return measureManagerModel;

  }

  @Override
  public List<IPropertyIdentity> getColumnNames()
  {

    // Copies the model's list, so removing the name columns does not alter the list the model
    // returned.
    final List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>(keySetModel.getPropertyNames());

    columnNames.remove(KeySetMeasureModel.FIRST_NAME);

    columnNames.remove(KeySetMeasureModel.LAST_NAME);

    return columnNames;

  }

  @Override
  protected KeySetModel<KeySetMeasureItem> createKeySetModel()
  {

    // Already have.

    return null;

  }

  @Override
  public boolean initialize()
  {

    final boolean hasBeenInitialized = super.initialize();

    // Grid settings are applied only when base initialization reports success.
    if (hasBeenInitialized)
    {

      keySetGrid.setToggleSelectionWithSpaceKeyPressedOnRow(true);

      keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);

      configureToolTipProvider();

      keySetGrid.setColumnWidth(0, 225);

    }

    return hasBeenInitialized;

  }

  @Override
  public void populateKeySetModel(KeySetModel<KeySetMeasureItem> keySetModel)
  {

  }

  private void configureToolTipProvider()
  {

    getGrid().setToolTipProvider(new IKeySetToolTipProvider()
    {

      private StringBuilder builder = new StringBuilder();

      public String getToolTipText(final int rowIndex, final int columnIndex)
      {

        builder.setLength(0);

        // The row index counts visible rows, so the item is looked up among the elements that are
        // currently shown.
        final KeySetMeasureItem item = getKeySetModel().getVisibleElementAt(rowIndex);

        builder.append("<html><b>" + item.getMeasure().getFormattedName() + "</b><br>");

        splitIntoLines(item.getMeasure().getDescription(), 70, builder);

        return builder.toString();

      }

    });

  }

  /**
   * Greedy wrapping over words split on single spaces. A line break tag goes before any word that
   * would push the running position past the margin. For example, with a margin of 70, a position
   * of 66 and a 5-letter word, 5 + 66 = 71 > 70, so a break is added and the position becomes 5.
   * Otherwise a space precedes the word and the position grows by its length plus one.
   */
  private void splitIntoLines(final String description, final int margin, StringBuilder builder)
  {

    String[] lines = description.split(" ");

    int position = 0;

    for (int index = 0; index < lines.length; index++)
    {

      final int length = lines[index].length();

      if (length + position > margin)
      {

        builder.append("<br>");

        // The word starts the new line.
        position = length;

      }
      else
      {

        builder.append(" ");

        position += length + 1;

      }

      builder.append(lines[index]);

    }

  }

}
