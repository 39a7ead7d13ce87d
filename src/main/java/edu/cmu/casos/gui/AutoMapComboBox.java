package edu.cmu.casos.gui;

import javax.swing.JComboBox;

/** The window's pass list: one PassListItem for each processing pass of the loaded texts. */
public class AutoMapComboBox extends JComboBox {
}
