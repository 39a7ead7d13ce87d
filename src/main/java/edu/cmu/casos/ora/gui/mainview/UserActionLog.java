package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text log of user actions with a button to save its contents to a file.
 */
public class UserActionLog
{
	// For building strings to be printed
	final private String NEWLINE = System.getProperty("line.separator");

	private OraController oraController;

	// GUI components
	private JPanel logpanel;
	private JScrollPane logscroll;
	private JTextArea logarea;

	/**
	 * Creates a main logging window. The messages are separated into lines.
	 */
	public UserActionLog(OraController oraController)
	{
		this.oraController = oraController;

		createControls();
		layoutControls();
	}

	/** Appends text to the logger. */
	public void addEventChar(String message)
	{
		logarea.append(message);
		// Make sure this is in the view.
		logscroll.repaint();
	}

	/** Adds string to the logger. */
	public void addEventString(String message)
	{
		addEventChar(message + NEWLINE);
	}

	/** Gets the log panel in which one can view the logged commands (performed actions). */
	public JPanel getView()
	{
		return logpanel;
	}

	private void save()
	{
		CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
		fileChooser.setAcceptAllFileFilterUsed(true);

		// Select file to save
		if (fileChooser.showSaveDialog(oraController.getOraFrame()) == JFileChooser.CANCEL_OPTION)
			return;

		File filename = fileChooser.getSelectedFile();
		String flocation = filename.getAbsolutePath();

		if (flocation == null || flocation.isEmpty())
		{
			return;
		}
		// Now, we have a valid filename
		try
		{
			// A file that cannot be opened is reported to the user; the stream is not closed if
			// print fails.
			FileOutputStream fos = new FileOutputStream(filename);
			PrintStream ps = new PrintStream(fos);
			ps.print(logarea.getText());
			ps.close();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(oraController.getOraFrame(), "Could not save the log: " + e.getMessage(),
					"Save Log", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void createControls()
	{
		logpanel = new JPanel();
		logarea = new JTextArea();
		logscroll = new JScrollPane(logarea);
	}

	private void layoutControls()
	{
		logpanel.setLayout(new BorderLayout());
		logpanel.add(logscroll, BorderLayout.CENTER);

		JButton savebutton = new JButton("Save Log");
		savebutton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();

			}
		});
		JPanel wrappanel = new JPanel();
		wrappanel.add(WindowUtils.alignRight(savebutton));
		logpanel.add(wrappanel, BorderLayout.SOUTH);

	}

}
