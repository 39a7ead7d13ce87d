package edu.cmu.casos.pilesort;

import javax.swing.JPanel;

/**
 * Main UI for apps that contains the other panels.
 *
 *
 */
class DemoRootPanel extends JPanel {


    /**
     * Construct the demo root
     *
     * @param demo The PileSort UI we belong to
     */
    DemoRootPanel(PileSortGUI demo) {

        // Kept final so every child panel reaches the same PileSortGUI through
        // getDragAndDropPanelsDemo.
        this.demo = demo;

    }

    /**
     *Get the PileSort UI we belong to
     *
     * @return the Pilesort WUI
     */
    public PileSortGUI getDragAndDropPanelsDemo() {
        return demo;
    }

    //global reference to main PileSort UI instance
    private final PileSortGUI demo;
}
