package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table Viewer: shows a CSV table (a semantic list, concept list or thesaurus; its first row names
 * the columns) in a table sorted by a click on a column header. Opens the file given as argument
 * or chosen from its File menu.
 */
public class SemanticTableGUI extends JFrame {

	private final JTable table = new JTable();

	public SemanticTableGUI() {
		super("Table Viewer");
		// Sorting by a header click reorders only the view; the model keeps the file's row order.
		table.setAutoCreateRowSorter(true);
		getContentPane().add(new JScrollPane(table));
		JMenu menu = new JMenu("File");
		JMenuItem open = new JMenuItem("Open...");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
				if (chooser.showOpenDialog(SemanticTableGUI.this) == JFileChooser.APPROVE_OPTION)
					open(chooser.getSelectedFile());
			}
		});
		menu.add(open);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);
		// Closing this window ends the program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(700, 500);
	}

	/** Shows the rows of the CSV file; the first row names the columns. */
	public void open(File file) {
		try {
			CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			List<String[]> rows = reader.readAll();
			reader.close();
			// An empty file gives a table with no columns and no rows.
			DefaultTableModel model = new DefaultTableModel(rows.isEmpty() ? new String[0] : rows.get(0), 0);
			// Starts at 1 to skip the header; Math.min keeps subList in range for an empty file.
			for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size()))
				model.addRow(Arrays.copyOf(row, model.getColumnCount(), Object[].class));
			table.setModel(model);
			setTitle("Table Viewer - " + file.getName());
		} catch (Exception e) {
			// Any failure, such as a missing file, leaves the table and title as they were.
			JOptionPane.showMessageDialog(this, "Could not read " + file + ": " + e.getMessage(), "Table Viewer", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void main(String[] args) {
		SemanticTableGUI gui = new SemanticTableGUI();
		// Only a single argument is taken as the file to open; otherwise the window starts empty.
		if (args.length == 1)
			gui.open(new File(args[0]));
		gui.setVisible(true);
	}
}
