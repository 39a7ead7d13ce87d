package edu.cmu.casos.gui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

/** File chooser whose buttons can carry icons. */
public class AutoMapJFileChooser extends JFileChooser {
	public AutoMapJFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public AutoMapJFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	/** Puts the icon on each button of the chooser labelled with the given text. */
	public void setChooserButtonIcon(Icon icon, String text) {
		setButtonIcon(this, icon, text);
	}

	/**
	 * Walks the whole component tree, because the chooser nests its buttons inside panels. Every
	 * button whose text equals text exactly gets the icon.
	 */
	private static void setButtonIcon(Container c, Icon icon, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				((JButton) child).setIcon(icon);
			} else if (child instanceof Container) {
				setButtonIcon((Container) child, icon, text);
			}
		}
	}
}
