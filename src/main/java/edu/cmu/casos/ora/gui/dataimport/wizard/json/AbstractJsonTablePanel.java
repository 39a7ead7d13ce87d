package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Base for the wizard's table tabs: subclasses supply the model, column editors and script
 * round-trip, and this class owns the New and Clear buttons.
 */
public abstract class AbstractJsonTablePanel extends JPanel implements IScriptPanel
{
	/** The controller object coordinates interactions between different script panels. */
	protected final IJsonController controller;

	/** The table. */
	protected JsonTable table;
	/** The model for sharing table entries. */
	protected JsonTableModel tableModel;
	
	/** Creates a new row when the new button is pressed. */
	private JButton newButton = new JButton("New");
	/** Deletes all rows and fields from the panel when pushed. */
	private JButton clearButton = new JButton("Clear");
	
	/**
	 * Constructs an empty panel.
	 * @param controller The controller object that coordinates all panel interactions.
	 */
	public AbstractJsonTablePanel(IJsonController controller)
	{
		this.controller = controller;
		// createModel is called from the constructor, so subclass overrides run before the
		// subclass's own fields are set and must not depend on them.
		this.tableModel = createModel();
		table = new JsonTable(tableModel);
	}
	
	/**
	 * Creates the table model.
	 * @return a new table model.
	 */
	protected abstract JsonTableModel createModel();

	/**
	 * Goes through the fields and columns and initializes all of them.
	 * @param controller The controller object that has coordinates all panel interactions.
	 */
	abstract void initialize(IJsonController controller);
	
	/**
	 * Wires the buttons; call once, before layoutControls, or each extra call adds a second
	 * listener.
	 */
	public void createControls()
	{
		newButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Column editors are rebuilt on every New press so their choices reflect the
				// nodesets and fields defined since the last press.
				initialize(controller);
				tableModel.createNewRow();
			}
		});
		clearButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Clear removes rows only; the column editors keep their current choices.
				tableModel.clear();
			}
		});
	}

	public void layoutControls()
	{
		setLayout(new BorderLayout());
		JScrollPane scroller = new JScrollPane(table);
		add(scroller, BorderLayout.CENTER);
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addButton(newButton);
		buttonPanel.addButton(clearButton);
		add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);
	}
}
