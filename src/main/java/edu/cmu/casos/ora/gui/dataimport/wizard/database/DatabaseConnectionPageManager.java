/*
 * Holds the first database import page, where the user enters connection details and connects. The
 * connect button reads the fields and asks the ConnectionManager shared through DatabaseController
 * to connect. The result is shown in a status line. This manager never finishes the wizard itself;
 * the open connection is left in the shared controller for the query page to use.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.database;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.database.view.ConnectPanel;
import edu.cmu.casos.ora.gui.mainview.database.view.StatusComponent;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class DatabaseConnectionPageManager extends WizardPageManager {
	
	private DatabaseController databaseController;
	private ConnectPage connectPage;
	
	public DatabaseConnectionPageManager(OraController oraController, String title, WizardPageManager previousPageManager,
			WizardManager wizardManager, DatabaseController databaseController) {
		super(oraController, title, previousPageManager);
		// The controller is stored so the connect action and the later query page use the same
		// ConnectionManager.
		this.databaseController = databaseController;
		// Unlike the lazily built pages, this page is created in the constructor, so
		// getPageComponent always returns the same instance.
		this.connectPage = new ConnectPage();
	}

	@Override
	public boolean clickFinish() {
		// Finishing is never possible from this page.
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
	 * An inner class, so it can read oraController from the enclosing manager for the connect
	 * panel's preferences.
	 */
	class ConnectPage extends JComponent {
		
		ConnectPanel connectPanel;
		StatusComponent statusComponent;
		
		/**
		 * Controls must exist before layoutControls adds them, hence this order.
		 */
		ConnectPage() {
			createControls();
			layoutControls();
		}
		
		void createControls(){
			connectPanel = new ConnectPanel(this, oraController.getPreferencesModel());
			connectPanel.addConnectButtonActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					connectButtonClicked();
				}
			});
			statusComponent = new StatusComponent();
		}
		
		private void layoutControls(){
			Box mainPanel = new Box(BoxLayout.Y_AXIS);
			mainPanel.add(WindowUtils.alignLeft("<html>Specify the name and type of an ODBC configured database and type and then supply a username and password:"));
			mainPanel.add(Box.createVerticalStrut(5));
			mainPanel.add(WindowUtils.alignLeft(connectPanel));
			// The status row is added into the connect panel itself, after that panel has been
			// placed in mainPanel.
			connectPanel.addLabeledComponent(connectPanel, "Status:", statusComponent);
			setLayout(new BorderLayout());
			add(mainPanel, BorderLayout.NORTH);
		}
		
		public void populateControls(){}
		
		/**
		 * Attempt to connect to the database
		 */
		protected void connectButtonClicked() {
			// The status is reset first, so a failed connect attempt leaves "Not connected."
			// showing rather than an earlier success message.
			setStatus("Not connected.");
			String authority = connectPanel.getDatabaseLocation();
			String catalog = connectPanel.getDatabaseName();
			ConnectionManager.DatabaseType databaseType = connectPanel.getDatabaseType();
			String username = connectPanel.getUsername();
			String password = connectPanel.getPassword().toString();
			ConnectionManager connectionManager = databaseController.getConnectionManager();
			// On success the connection stays open inside the shared ConnectionManager; nothing
			// else on this page changes.
			boolean ok = connectionManager.connect(this, databaseType, authority, catalog, username, password);
			if (ok) {
				setStatus("Connected successfully.");
			}
		}
		
		private void setStatus(String status){
			statusComponent.setStatus(status);
		}
		
	}

}
