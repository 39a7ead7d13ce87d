/*
 * Opens one JDBC connection from a database type, host, database name and credentials, and keeps
 * it with a connected flag for later callers such as table readers. connect clears the flag first,
 * builds a URL in the form the chosen driver expects, and reports any failure in a dialog on the
 * given parent instead of throwing. DatabaseType pairs each supported driver with a display name
 * and a driver class name, which is used to test whether that driver is on the classpath.
 */
package edu.cmu.casos.ora.gui.mainview.database.controller;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * ConnectionManager opens a database connection.
 */
public class ConnectionManager {
	private Connection connection;
	private boolean isConnected;

	public boolean connect(Component parent, DatabaseType type, String host, String databaseName,
			String userName, String password) {
		isConnected = false;
        if (databaseName.length() == 0) {
        	JOptionPane.showMessageDialog(null, "Please specify a database name.");
        	return isConnected;
        }
		try {
			String url=null;
            // Each type builds the URL form its driver expects.
            switch (type) {
                case DERBY:
                    url = "jdbc:derby:" + databaseName;
                    break;
                case SQL_SERVER:
                    url = "jdbc:sqlserver://" + host;
                    if (!databaseName.isEmpty()) url += ";databaseName=" + databaseName;
                    break;
                case MYSQL:
                    url = "jdbc:mysql://" + host + "/" + databaseName;
                    break;
                case UCANACCESS:
                    url = "jdbc:ucanaccess://" + host + "/" + databaseName;
                    break;
                case SQLITE:
                	url = "jdbc:sqlite:" + host + "/" + databaseName;
                    break;
                case GENERIC:
                	url = "jdbc:odbc:" + databaseName;
                    break;
            }            
            // If this throws, the field keeps whatever connection it held before, while
            // isConnected stays false.
            connection = DriverManager.getConnection(url, userName, password);
            isConnected = true;
        } 
        catch (java.sql.SQLException e) {
        	JOptionPane.showMessageDialog(parent, e.getMessage(),"Connect Error",JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(parent, e.getMessage(),"Connect Error",JOptionPane.ERROR_MESSAGE);
		}							
		return isConnected;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Each constant carries the label shown by toString and the driver class name probed by
	 * isDriverInstalled.
	 */
	public enum DatabaseType {
        GENERIC("Generic ODBC","sun.jdbc.odbc.JdbcOdbcDriver"),
        MYSQL("MySQL", "com.mysql.jdbc.Driver"),
        SQL_SERVER("Microsoft SQL Server","com.microsoft.sqlserver.jdbc.SQLServerDriver"),
        DERBY("Apache Derby","org.apache.derby.jdbc.EmbeddedDriver"),
        SQLITE("SQLite","org.sqlite.SQLiteJDBCLoader"),
        UCANACCESS("UCanAccess (Microsoft Access)","net.ucanaccess.jdbc.UcanaccessDriver");

	    private String name;
        private String className;
	    DatabaseType(String name, String className) {
            this.name = name;
            this.className = className;
        }
        public String toString() {
            return name;
	    }
        /**
         * Tries to load the driver class by name and returns false on ClassNotFoundException;
         * loading a JDBC driver class normally also registers it with DriverManager.
         */
        public boolean isDriverInstalled () {
            try {
                Class.forName(className);
                return true;
            }
            catch (ClassNotFoundException e) {
                return false;
            }
        }
        /**
         * Returns the types in declaration order, keeping only those whose driver class loads.
         */
        public static List<DatabaseType> getInstalledTypes() {
            List<DatabaseType> installed = new ArrayList<>();
            for (DatabaseType type : DatabaseType.values()) {
                if (type.isDriverInstalled()) installed.add(type);
            }
            return installed;
        }
	}
}
