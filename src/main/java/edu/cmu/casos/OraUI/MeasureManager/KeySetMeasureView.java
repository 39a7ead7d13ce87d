/*
 * Shows the measure items of a MeasureManagerModel in a grid, hiding the first-name and last-name
 * columns and giving each row a tooltip with the measure's bold formatted name and its description
 * wrapped at about 70 characters. The grid is bound to the manager model's shared
 * KeySetMeasureModel through the superclass constructor. This class neither builds nor fills a
 * model itself, so the rows are whatever items the manager model added. initialize() adds
 * space-key selection toggling, focus-row highlighting and the tooltip provider on top of the base
 * grid setup.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.IKeySetToolTipProvider;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps up the KeySetGrid wigit in order to contain some
 * measure-specific code
 * 
 * 
 */
public class KeySetMeasureView extends KeySetGridView<KeySetMeasureItem>
{

	private final MeasureManagerModel measureManagerModel;

	public KeySetMeasureView(MeasureManagerModel measureManagerModel)
	{
		super(measureManagerModel.getKeySetModel());
		super.setGridFilterViewControl(new KeySetToggleableFilterPanel<>(true));

		this.measureManagerModel = measureManagerModel;
	}

	public MeasureManagerModel getMeasureManagerModel()
	{
		return this.measureManagerModel;
	}

	/*** KeySetGridView methods ***/

	@Override
	public List<IPropertyIdentity> getColumnNames()
	{

		// Works on a copy of the property list, so the model's own list is left untouched; the
		// result is the five columns title, network level, node level, computation time and uses
		// link values, in the model's order.
		List<IPropertyIdentity> tempColumnsName = new ArrayList<IPropertyIdentity>(
				keySetModel.getPropertyNames());

		tempColumnsName.remove(KeySetMeasureModel.FIRST_NAME);
		tempColumnsName.remove(KeySetMeasureModel.LAST_NAME);

		return tempColumnsName;
	}

	@Override
	public void initialize()
	{
		super.initialize();

		keySetGrid.setToggleSelectionWithSpaceKeyPressedOnRow(true);
		keySetGrid.setHighlightFocusRow(true);

		// The tooltip provider is installed only here, so the tooltips exist only once
		// initialize() has run.
		configureToolTipProvider();
	}

	/*** KeySetGridView methods ***/

	@Override
	public void populateKeySetModel(KeySetModel<KeySetMeasureItem> keySetModel_)
	{
	}

	/*** protected / private methods ***/

	/**
	 * Configure this grid view so that it generates appropriate measure tooltips
	 * 
	 */
	private void configureToolTipProvider()
	{
		this.getGrid().setToolTipProvider(new IKeySetToolTipProvider()
		{

			// One builder is reused for every tooltip and cleared at the start of each call;
			// toString() returns a new string, so earlier tooltips are not changed by later calls.
			private StringBuilder builder = new StringBuilder();

			/**
			 * Here we want to create a <b>measure-specific</b> tooltip
			 */
			@Override
			public String getToolTipText(int row, int column)
			{
				builder.setLength(0); // erase the previous values

				// The row index is looked up among the visible elements, so the tooltip describes
				// the item actually shown in that row while a filter hides others.
				KeySetMeasureItem keySetMeasureItem = getKeySetModel()
						.getVisibleElementAt(row);

				builder.append("<html><b>"
						+ keySetMeasureItem.getMeasure().getFormattedName()
						+ "</b><br>");

				splitIntoLines(keySetMeasureItem.getMeasure().getDescription(),
						70, builder);

				return builder.toString();
			}
		});
	}

	private void splitIntoLines(String text, int maxLineSize,
			StringBuilder buffer)
	{
		// Word wrap: the text is split on single spaces and the words are appended one by one,
		// each with a line break or a space in front of it. Example with maxLineSize 10 and "aaaa
		// bbbb cccc": aaaa gives 4+0, appends " aaaa", count 5; bbbb gives 4+5=9, appends " bbbb",
		// count 10; cccc gives 4+10=14>10, appends "<br>cccc", count reset to 0.
		String[] words = text.split(" ");

		int curLength = 0;
		int nextLength;
		for (int i = 0; i < words.length; i++)
		{
			nextLength = words[i].length();
			if (nextLength + curLength > maxLineSize)
			{
				buffer.append("<br>");
				curLength = 0;
			}
			else
			{
				buffer.append(" ");
				curLength = curLength + nextLength + 1; // +1 is for the space
			}
			buffer.append(words[i]);

		}
	}

	/**
	 * No model is created here, because the manager model's key-set model is passed to the
	 * superclass constructor.
	 */
	@Override
	protected KeySetModel<KeySetMeasureItem> createKeySetModel()
	{
		return null;
	}
}
