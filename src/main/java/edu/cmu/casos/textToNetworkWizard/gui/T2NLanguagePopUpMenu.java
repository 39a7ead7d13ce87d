/*
 * Empty popup menu type adding nothing to JPopupMenu.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import javax.swing.JPopupMenu;

public class T2NLanguagePopUpMenu extends JPopupMenu {
}
