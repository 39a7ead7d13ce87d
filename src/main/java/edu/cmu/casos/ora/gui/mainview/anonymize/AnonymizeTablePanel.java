/*
 * Shows the anonymizer's MapManager as one tab per nodeset map, each holding a two-column table of
 * original and anonymized names, with Load, Save and Clear buttons below. Load, save, clear and
 * outside calls to update all rebuild every tab from manager.getAll() and then lay the panel out
 * again. The layout shows the tabs when any map exists and a help label otherwise. Edits in the
 * Anonymized column go straight back into the map through replace, so the next anonymize run sees
 * them.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PropertiesManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class AnonymizeTablePanel extends JPanel
{
	OraController oraController;
	MapManager manager;
	JTabbedPane tabbedPane;
	JButton loadButton;
	JButton saveButton;
	JButton clearButton;

	/**
	 * The icon path is read from a property once, when the class loads, and the icon is shared by
	 * every tab.
	 */
	private static ImageIcon NODESET_ICON = new ImageIcon(PropertiesManager.getProperty("NODESET_ICON"));

	public AnonymizeTablePanel(OraController oraController, MapManager manager)
	{
		this.oraController = oraController;
		this.manager = manager;
		createControls();
		layoutControls();
	}

    void createControls()
    {
    	tabbedPane = new JTabbedPane();

    	loadButton = new JButton("Load");
    	loadButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent event)
    		{
		        load();
    		}
    	});

    	saveButton = new JButton("Save");
    	saveButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent event)
    		{
		        save();
    		}
    	});

    	clearButton = new JButton("Clear");
    	clearButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent event)
    		{
    			clear();
    		}
    	});
    }

    void layoutControls()
    {
    	// layoutControls runs again on every update, so old children are removed first; otherwise
    	// the center content and the button row would be added a second time.
    	removeAll();
		setLayout(new BorderLayout());

    	if (!manager.getAll().isEmpty())
    	{
    		add(tabbedPane, BorderLayout.CENTER);
    	}
    	else
    	{
    		add(new JLabel("<html>There are no values." +
    					   "<br><br>You can click <b>Load</b> to define values for the anonymizer, or immediately click <b>Anonymize</b>. " +
    					   "Newly created values will be displayed."));
    	}

		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(loadButton);
		horizontalBox.add(Box.createHorizontalStrut(5));
		horizontalBox.add(saveButton);
		horizontalBox.add(Box.createHorizontalStrut(5));
		horizontalBox.add(clearButton);

		add(horizontalBox, BorderLayout.SOUTH);

		revalidate();
		repaint();
    }

    void load()
    {
		CasosFileChooser fileChooser =
    		new CasosFileChooser(oraController.getPreferencesModel());
		if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		try
		{
			File file = fileChooser.getSelectedFile();
			if (file != null)
			{
				// The true flag is the same one Anonymizer.loadAnonymizationMaps passes, where
				// loaded entries are added to values already present.
				manager.load(file.getAbsolutePath(), true);
				update();
			}
		}
		catch(Exception error)
		{
			// Every exception from loading, whatever its cause, produces this single message.
			JOptionPane.showMessageDialog(this,
				"<html>The selected file does not have the correct number of columns. " +
				"It was not loaded.",
				"Load Error",
				JOptionPane.ERROR_MESSAGE);
		}
    }

    void save()
    {
		CasosFileChooser fileChooser =
    		new CasosFileChooser(oraController.getPreferencesModel());
		if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		try
		{
			File file = fileChooser.getSelectedFile();
			if (file != null)
			{
				manager.save(file.getAbsolutePath());
				update();
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
			JOptionPane.showMessageDialog(this,
				"<html>The values could not be saved.",
				"Save Error",
				JOptionPane.ERROR_MESSAGE);
		}
    }

    void clear()
    {
		manager.clear();
		update();
    }

    public void update()
    {
		// Tabs are rebuilt from scratch. For example, two maps, one with a nodeset id and one with
		// only a type, give two tabs: one titled by the id and one by the type.
		tabbedPane.removeAll();
		for (MapManager.NodesetMap map : manager.getAll())
		{
			String title = map.getNodesetId() != null ? map.getNodesetId() : map.getNodesetType();
			NodesetMapTable table = new NodesetMapTable(map);

			tabbedPane.addTab(title, NODESET_ICON, new JScrollPane(table));
		}

		layoutControls();
    }

    /*-------------------------------------------------------------------------*\
	 |*							Inner Classes   							   *|
	\*-------------------------------------------------------------------------*/

	private static class NodesetMapTable extends JTable
	{
		NodesetMapTable(MapManager.NodesetMap map)
		{
			super(new TableModel(map));

			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(false);
			setColumnSelectionAllowed(false);
			// Sorting reorders only the view; JTable converts view rows to model rows before
			// calling the model, so row indexes into keyList stay in model order.
			setAutoCreateRowSorter(true);

			// Fills keyList before the table is first painted; getValueAt indexes into it.
			update();
		}

		void update()
		{
			((TableModel) getModel()).updateKeyList();

			validate();
			repaint();
		}

		/**
		 * The table model for the nodeset map table.
		 */
		static class TableModel extends AbstractTableModel
		{
			MapManager.NodesetMap map;
			/**
			 * Snapshot of the map's keys, where model row i is keyList[i]. It changes only when
			 * updateKeyList runs, while the anonymized values are read live from the map.
			 */
			Object[] keyList;

			TableModel(MapManager.NodesetMap map)
			{
				this.map = map;
			}

			/**
			 * Refreshes the cached list of original names from the map.
			 */
			public void updateKeyList()
			{
				keyList = map.getKeyList();
			}

	        public String getColumnName(int column)
	        {
	        	String columnName = "";
	            if (column == 0)
	            {
	            	columnName = "Original";
	            }
	            else if (column == 1)
	            {
	            	columnName = "Anonymized";
	            }

	            return columnName;
	        }

			public int getRowCount()
			{
				return map.getSize();
			}

			public int getColumnCount()
			{
				return 2;
			}

			public Object getValueAt(int row, int column)
			{
		        String key = (String) keyList[row];
		        if (column == 0)
		        {
		            return key;
		        }
		        if (column == 1)
		        {
		        	// The anonymized name is looked up in the map on each call, so a replace shows
		        	// up on the next repaint.
		        	return map.get(key);
		        }
		        return null;
			}

			/**
			 * @return true to allow an anonymized name to be changed and false
			 * otherwise
			 */
	        public boolean isCellEditable(int row, int column)
	        {
	            return column == 1;
	        }

	        public void setValueAt(Object value, int row, int column)
	        {
	        	// Ignores rows beyond the cached key snapshot.
	        	if (row >= keyList.length)
	        	{
	        		return;
	        	}
	            String key = (String) keyList[row];
	            if (column == 1)
	            {
	                // Writes into the shared map. getAnonymizedName reads this entry first, so the
	                // edited name is used next run unless it matches an existing node ID in the
	                // nodeset.
	                map.replace(key, (String) value);
	            }
	            fireTableCellUpdated(row, column);
	        }
		}
	}
}
