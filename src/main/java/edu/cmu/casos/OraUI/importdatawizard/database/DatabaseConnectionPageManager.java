/*
 * Provides the wizard page that opens a database connection through the DatabaseController shared
 * with the query page. The page is an inner ConnectPage built once in the constructor; it reads
 * the outer oraController for preferences and databaseController at click time. Pressing Connect
 * passes the panel's type, location, name, user and password to the controller's ConnectionManager
 * and shows the outcome in a status row. This page never finishes the wizard itself, because
 * clickFinish returns false.
 */
package edu.cmu.casos.OraUI.importdatawizard.database;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.ConnectPanel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.StatusComponent;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class DatabaseConnectionPageManager extends WizardPageManager {
    private DatabaseController databaseController;
    private ConnectPage connectPage;

    public DatabaseConnectionPageManager(OraController oraController, String pageTitle,
                                         WizardPageManager parent, WizardManager wizardManager,
                                         DatabaseController databaseController) {

        super(oraController, pageTitle, parent);

        this.databaseController = databaseController;
        // Built eagerly after super(...) has run, because createControls reads oraController's
        // preferences model.
        connectPage = new ConnectPage();

    }

    @Override
    public boolean clickFinish() {
        // Always returns false, so finishing from the connection step does not complete the
        // import.
        return false;
    }

    @Override
    public void clickNext() {

    }

    @Override
    public JComponent getPageComponent() {
        return connectPage;
    }

    @Override
    public void resetWizardManager() {

    }

    @Override
    public void finishActionPerformed() {

    }

    /**
     * Non-static inner class, so it can use the outer oraController and databaseController
     * directly.
     */
    class ConnectPage extends JComponent {
        ConnectPanel connectPanel;
        StatusComponent statusComponent;

        ConnectPage(){
            createControls();
            layoutControls();
        }

        void createControls(){
            // The panel gets this page as its parent component together with the stored
            // preferences.
            connectPanel = new ConnectPanel(this, oraController.getPreferencesModel());
            connectPanel.addConnectButtonActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    connectButtonClicked();
                }
            });

            statusComponent = new StatusComponent();

        }

        private void layoutControls (){
            Box box = new Box(BoxLayout.Y_AXIS);

            String header = "<html>Specify the name and type of an ODBC configured database and type " +
                "and then supply a username and password:";

            box.add(WindowUtils.alignLeft(header));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(connectPanel));
            // The status row is added inside connectPanel as a labeled row, so it lines up with
            // the connection fields.
            connectPanel.addLabeledComponent(connectPanel, "Status:", statusComponent);

            setLayout(new BorderLayout());
            // Placing the box in NORTH keeps the form at its natural height rather than stretching
            // it.
            add(box, BorderLayout.NORTH);
        }

        public void populateControls(){

        }

        protected void connectButtonClicked(){
            // The status is reset before each attempt, so a failed connect leaves "Not connected."
            // showing.
            setStatus("Not connected.");


            // connect receives this page as its parent component and returns whether the
            // connection succeeded; only success updates the status text.
            if (databaseController.getConnectionManager().connect(this,
                connectPanel.getDatabaseType(),
                connectPanel.getDatabaseLocation(),
                connectPanel.getDatabaseName(),
                connectPanel.getUsername(),
                connectPanel.getPassword().toString())){

                setStatus("Connected successfully.");
            }
        }

        private void setStatus(String statusMessage){
            statusComponent.setStatus(statusMessage);
        }



    }

}
