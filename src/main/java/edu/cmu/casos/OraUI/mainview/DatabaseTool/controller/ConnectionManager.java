package edu.cmu.casos.OraUI.mainview.DatabaseTool.controller;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Opens and holds a JDBC connection to a database.
 */
public class ConnectionManager
{
	private Connection connection;
	private boolean isConnected;

	/**
	 * Connects to the specified database.
	 * 
	 * @param requestingComponent
	 *          The parent component for error dialogs.
	 * @param dbType
	 *          The type of the database.
	 * @param hostName
	 *          The host of the database server.
	 * @param databaseName
	 *          The name of the database.
	 * @param user
	 *          The login user for the data source.
	 * @param password
	 *          The password used to authenticate the user.
	 * @return True if the connection was established, false otherwise.
	 */
	public boolean connect(Component requestingComponent, DatabaseType dbType, String hostName, String databaseName, String user, String password)
	{
		this.isConnected = false;

		// An empty name returns false without trying a driver; a null name throws
		// NullPointerException here.
		if (databaseName.length() == 0) {
			JOptionPane.showMessageDialog(null, "Please specify a database name.");
		} else {
			try {
				// build the connection url
				String url = null;
				// A type with no case leaves url null, and that failure goes to the generic catch
				// below.
				switch(dbType) {
				case GENERIC:
					url = "jdbc:odbc:" + databaseName;
					break;
				case MYSQL:
					url = "jdbc:mysql://" + hostName + "/" + databaseName;
					break;
				case SQL_SERVER:
					url = "jdbc:sqlserver://" + hostName;
					// Always true here, because the empty name was turned away above.
					if (!databaseName.isEmpty()) {
						url += ";databaseName=" + databaseName;
					}
					break;
				}
				// isConnected becomes true only after this call returns, so any exception leaves
				// it false and the previous connection unchanged.
				this.connection = DriverManager.getConnection(url, user, password);
				this.isConnected = true;
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(requestingComponent, e.getMessage(), "Connect Error", JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(requestingComponent, e.getMessage(), "Connect Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		return this.isConnected;
	}

	public Connection getConnection() {
		return this.connection;
	}

	/**
	 * Determines if the connection to the database was established.
	 * 
	 * @return True if the connection was established, false otherwise.
	 */
	public boolean isConnected() {
		return this.isConnected;
	}

	/**
	 * Supported database types with their display names and JDBC driver classes.
	 *
	 */
	public static enum DatabaseType {
		GENERIC("Generic ODBC", "sun.jdbc.odbc.JdbcOdbcDriver"), 
		MYSQL("MySQL", "com.mysql.jdbc.Driver"),
		SQL_SERVER("Microsoft SQL Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		
		private String displayName;
		private String className;
		private DatabaseType(String displayName, String className) {
			this.displayName = displayName;
			this.className = className;
		}
		
		@Override
    public String toString() {
			return this.displayName;
		}
		
		/**
		 * A driver counts as installed when its class can be loaded; a successful load also runs
		 * the driver's static initialization.
		 */
		public boolean isDriverInstalled() {
			try {
				Class.forName(className);
	      return true;
      } catch (ClassNotFoundException e) {
      }
			return false;
		}
		
		/**
		 * Keeps declaration order, so GENERIC comes before MYSQL and SQL_SERVER when present.
		 */
		public static List<DatabaseType> getInstalledTypes() {
			List<DatabaseType> installedTypes = new ArrayList<DatabaseType>();
			for (DatabaseType type : DatabaseType.values()) {
				if (type.isDriverInstalled()) {
					installedTypes.add(type);
				}
			}
			return installedTypes;
		}
	}
}
