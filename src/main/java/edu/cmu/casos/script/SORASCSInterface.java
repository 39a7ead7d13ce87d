/*
 * Wraps the client calls a script GUI makes to a remote service host: checking credentials,
 * downloading and uploading a project file, and listing registry services tagged as automap
 * scripts. Each public operation rejects null arguments with NullPointerException and calls
 * validUserPassword before contacting the server. Checked failures are logged and reported through
 * an error dialog from GlobalEventManager rather than thrown. getSORASCSAutomapScripts returns a
 * list whose names getServicesNames extracts, and LIBS gives a classpath string for the client
 * libraries.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.registry.client.RegistryServiceClient;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.service.RegistryService;
import edu.cmu.casos.sorascs.services.client.DataUploaderDownloader;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public final class SORASCSInterface {
	private static final Logger				logger						= Logger
			.getLogger(SORASCSInterface.class);

	/**
	 * LIB is the folder under Vars.lib that holds the client jars listed in LIBS.
	 */
	public static final String				LIB							= Vars.lib
			+ "/sorascs/";
	/**
	 * Classpath string: script.jar directly under Vars.lib, then each jar in LIB, with every entry
	 * including the last followed by File.pathSeparator, so the string ends with a separator.
	 */
	public static final String				LIBS						= ""
			+ Vars.lib
			+ "script.jar"
			+ File.pathSeparator
			+ LIB
			+ "abdera-core-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "abdera-extensions-json-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "abdera-extensions-main-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "abdera-i18n-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "abdera-parser-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "activemq-all-5.4.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "ant-1.6.5.jar"
			+ File.pathSeparator
			+ LIB
			+ "antlr-2.7.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "antlr-2.7.7.jar"
			+ File.pathSeparator
			+ LIB
			+ "aopalliance-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "asm-2.2.3.jar"
			+ File.pathSeparator
			+ LIB
			+ "axiom-api-1.2.7.jar"
			+ File.pathSeparator
			+ LIB
			+ "axiom-api-1.2.8_1.jar"
			+ File.pathSeparator
			+ LIB
			+ "axiom-impl-1.2.7.jar"
			+ File.pathSeparator
			+ LIB
			+ "bcprov-jdk15-1.43.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-codec-1.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-codec-1.3.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-collections-3.2.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-httpclient-3.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-lang-2.4.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-lang-2.5.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-logging-1.1.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "commons-pool-1.5.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-2.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-manifest.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-xjc-boolean-2.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-xjc-bug671-2.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-xjc-dv-2.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "cxf-xjc-ts-2.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "dom4j-1.6.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "FastInfoset-1.2.7.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-activation_1.1_spec-1.0.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-annotation_1.0_spec-1.1.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-javamail_1.4_spec-1.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-jaxws_2.1_spec-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-jms_1.1_spec-1.1.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-servlet_2.5_spec-1.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-stax-api_1.0_spec-1.0.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "geronimo-ws-metadata_2.0_spec-1.1.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "hibernate-core-3.3.2.GA.jar"
			+ File.pathSeparator
			+ LIB
			+ "jaxb-api-2.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "jaxb-impl-2.1.13.jar"
			+ File.pathSeparator
			+ LIB
			+ "jaxb-xjc-2.1.13.jar"
			+ File.pathSeparator
			+ LIB
			+ "jaxen-1.1.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "jettison-1.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "jetty-6.1.21.jar"
			+ File.pathSeparator
			+ LIB
			+ "jetty-util-6.1.21.jar"
			+ File.pathSeparator
			+ LIB
			+ "jra-1.0-alpha-4.jar"
			+ File.pathSeparator
			+ LIB
			+ "js-1.7R1.jar"
			+ File.pathSeparator
			+ LIB
			+ "jsr311-api-1.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "jta-1.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "log4j-1.2.13.jar"
			+ File.pathSeparator
			+ LIB
			+ "mime-util-2.1.3.jar"
			+ File.pathSeparator
			+ LIB
			+ "neethi-2.0.4.jar"
			+ File.pathSeparator
			+ LIB
			+ "oro-2.0.8.jar"
			+ File.pathSeparator
			+ LIB
			+ "saaj-api-1.3.jar"
			+ File.pathSeparator
			+ LIB
			+ "saaj-impl-1.3.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "serializer-2.7.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "slf4j-api-1.5.8.jar"
			+ File.pathSeparator
			+ LIB
			+ "slf4j-jdk14-1.5.8.jar"
			+ File.pathSeparator
			+ LIB
			+ "sorascs.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-beans-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-context-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-context-support-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-core-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-jms-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-tx-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "spring-web-2.5.6.jar"
			+ File.pathSeparator
			+ LIB
			+ "velocity-1.6.4.jar"
			+ File.pathSeparator
			+ LIB
			+ "wsdl4j-1.6.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "wss4j-1.5.8.jar"
			+ File.pathSeparator
			+ LIB
			+ "wstx-asl-3.2.9.jar"
			+ File.pathSeparator
			+ LIB
			+ "xalan-2.7.1.jar"
			+ File.pathSeparator
			+ LIB
			+ "xml-apis-1.0.b2.jar"
			+ File.pathSeparator
			+ LIB
			+ "xml-resolver-1.2.jar"
			+ File.pathSeparator
			+ LIB
			+ "xmlbeans-2.4.0.jar"
			+ File.pathSeparator
			+ LIB
			+ "XmlSchema-1.4.5.jar"
			+ File.pathSeparator
			+ LIB
			+ "xmlsec-1.4.3.jar"
			+ File.pathSeparator;

	public static final String				JEVEX_SERVER				= "registry-host.example";
	/**
	 * DEFAULT_SERVER is an alias for the same host name as JEVEX_SERVER.
	 */
	public static final String				DEFAULT_SERVER				= JEVEX_SERVER;

	private SORASCSInterface() {
	}

	/**
	 * Throws NullPointerException for a null server, user or password; a false result means an
	 * error dialog has already been shown, and callers return without contacting the server.
	 */
	public static boolean validUserPassword(final String server,
			final String user, final String password, Component parentComponent) {

		if (server == null) {
			throw new NullPointerException("The server name cannot be null.");
		}

		if (user == null) {
			throw new NullPointerException("The user name cannot be null.");
		}

		if (password == null) {
			throw new NullPointerException("The password cannot be null.");
		}

		boolean valid = true;

		if (valid) {
			return true;
		}

		GlobalEventManager.displayError(parentComponent,
				"Invalid user name and password.");
		return false;
	}

	/**
	 * Fetches serverPath from the project on the server and writes it to clientPath, showing a
	 * done message only when the download finishes without a caught error.
	 */
	public static void download(final String server, final String user,
			final String password, final String project,
			final String serverPath, final String clientPath,
			Component parentComponent) {

		if (server == null) {
			throw new NullPointerException("The server cannot be null.");
		}

		if (user == null) {
			throw new NullPointerException("The user cannot be null.");
		}

		if (password == null) {
			throw new NullPointerException("The password cannot be null.");
		}

		if (project == null) {
			throw new NullPointerException("The server project cannot be null.");
		}

		if (serverPath == null) {
			throw new NullPointerException("The server path cannot be null.");
		}

		if (clientPath == null) {
			throw new NullPointerException("The cliet path cannot be null");
		}

		// A temporary location is made before credentials are checked; if it cannot be created,
		// the download stops with an error dialog.
		File tempDownloadDirectory = createTempSorascsDirectory();

		if (tempDownloadDirectory == null) {
			GlobalEventManager.displayError(parentComponent,
					"Could not create a temporary download location.");
			return;
		}

		if (!SORASCSInterface.validUserPassword(server, user, password,
				parentComponent)) {
			return;
		}

		DataUploaderDownloader dup = null;

		// Each checked failure from here logs the exception, shows one error dialog and returns,
		// so callers get no exception for these cases.
		try {
			dup = new DataUploaderDownloader(server);
		} catch (MalformedURLException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"The specified server does not appear to be valid.");
			return;
		} catch (SORASCSException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"The specified server does not appear to be valid.");
			return;
		}

		// The request properties carry the user name, the server name under SORASCS.session, and
		// the project name.
		Properties properties = new Properties();

		properties.setProperty("SORASCS.user", user);
		properties.setProperty("SORASCS.session", server);
		properties.setProperty("SORASCS.project", project);

		// SORASCSException and IOException from the transfer give the same message, because the
		// cause is not narrowed to the project, the remote file or the save location.
		try {
			dup.downloadFile(serverPath, clientPath, properties);
		} catch (SORASCSException e) {
			logger.error("Error occured.", e);
			GlobalEventManager
					.displayError(parentComponent,
							"The server project, server file, or save location may be invalid.");
			return;
		} catch (IOException e) {
			logger.error("Error occured.", e);
			GlobalEventManager
					.displayError(parentComponent,
							"The server project, server file, or save location may be invalid.");
			return;
		}

		GlobalEventManager.displayDone(parentComponent, "Done downloading.");

	}

	/**
	 * Sends the local file at clientPath to the server, splitting serverPath into a location part
	 * and a file part for uploadFile.
	 */
	public static void upload(final String server, final String user,
			final String password, final String project,
			final String serverPath, final String clientPath,
			Component parentComponent) {

		if (server == null) {
			throw new NullPointerException("The server cannot be null.");
		}

		if (user == null) {
			throw new NullPointerException("The user cannot be null.");
		}

		if (password == null) {
			throw new NullPointerException("The password cannot be null.");
		}

		if (project == null) {
			throw new NullPointerException("The server project cannot be null.");
		}

		if (serverPath == null) {
			throw new NullPointerException("The server path cannot be null.");
		}

		// Both separator kinds are searched so that paths written with either slash can be split.
		int lastIndexOfBackSlash = serverPath.lastIndexOf("\\");
		int lastIndexOfForwardSlash = serverPath.lastIndexOf("/");

		// Rejects a path with no separator at all, or whose sole separator is its first character,
		// e.g. "/report.xml", since that would leave an empty location.
		if (((lastIndexOfBackSlash == 0) && (lastIndexOfForwardSlash < 0))
				|| ((lastIndexOfForwardSlash == 0) && (lastIndexOfBackSlash < 0))
				|| ((lastIndexOfBackSlash < 0) && (lastIndexOfForwardSlash < 0))) {
			GlobalEventManager.displayError(parentComponent,
					"The server path was not valid.");
			return;
		}

		int indexOfInterest = -1;

		// The later of the two separators splits the path; for "proj/data/file.xml" the slash at
		// index 9 gives location "proj/data" and file "/file.xml", which keeps the leading
		// separator.
		if (lastIndexOfBackSlash > lastIndexOfForwardSlash) {
			indexOfInterest = lastIndexOfBackSlash;
		} else {
			indexOfInterest = lastIndexOfForwardSlash;
		}

		String SORASCSLocation = serverPath.substring(0, indexOfInterest);
		String SORASCSFile = serverPath.substring(indexOfInterest, serverPath
				.length());

		// clientPath is checked only after the path split, so an invalid serverPath is reported by
		// a dialog even when clientPath is null.
		if (clientPath == null) {
			throw new NullPointerException("The cliet path cannot be null");
		}

		if (!SORASCSInterface.validUserPassword(server, user, password,
				parentComponent)) {
			return;
		}

		DataUploaderDownloader dup = null;

		try {
			dup = new DataUploaderDownloader(server);
		} catch (MalformedURLException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"The specified server does not appear to be valid.");
			return;
		} catch (SORASCSException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"The specified server does not appear to be valid.");
			return;
		}

		Properties properties = new Properties();

		properties.setProperty("SORASCS.user", user);
		properties.setProperty("SORASCS.session", server);
		properties.setProperty("SORASCS.project", project);

		// Any SORASCSException from the transfer is logged and shown as one generic message.
		try {
			dup.uploadFile(SORASCSLocation, SORASCSFile, clientPath,
					properties);
		} catch (SORASCSException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager
					.displayError(parentComponent,
							"The server project, server file, or upload location may be invalid.");
			return;
		}

		GlobalEventManager.displayDone(parentComponent, "Done uploading.");

	}

	/**
	 * Queries the registry for services tagged AutomapScript. It returns null after showing an
	 * error dialog when the credential check, URL building or client creation fails, or when the
	 * query gives null, so callers must check for null before passing the list to
	 * getServicesNames.
	 */
	public static List<Service> getSORASCSAutomapScripts(
			final String server, final String user, final String password,
			Component parentComponent) {

		if (server == null) {
			throw new NullPointerException("The server name cannot be null.");
		}

		if (user == null) {
			throw new NullPointerException("The user name cannot be null.");
		}

		if (password == null) {
			throw new NullPointerException("The password cannot be null.");
		}

		if (!validUserPassword(server, user, password, parentComponent)) {
			return null;
		}

		RegistryServiceClient rc = null;

		try {
			// The server name is placed between the http scheme and a fixed port 8080 registry
			// path, so it is expected as a bare host name; a scheme or port inside it ends up
			// embedded in the address.
			rc = new RegistryServiceClient(new URL("http://" + server
					+ ":8080/registry/sorascs/Registry?wsdl"), "Registry");
		} catch (MalformedURLException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"The url is malformed.");
			return null;
		} catch (SORASCSException e) {
			logger.error("Error occurred.", e);
			GlobalEventManager.displayError(parentComponent,
					"An error occurred while obtaining the scripts.");
			return null;
		}

		RegistryService registry = rc.getPort();

		List<Service> scripts = registry
				.getListOfServicesByTagType("AutomapScript");

		// A null list is treated as failure, while an empty list is returned as is.
		if (scripts == null) {
			GlobalEventManager.displayError(parentComponent,
					"No scripts could be obtained from the server.");
			return null;
		}

		return scripts;
	}

	/**
	 * Maps each service to its name in list order; a null element in the list makes the
	 * getServiceName call throw.
	 */
	public static Vector<String> getServicesNames(
			final List<Service> services) {

		if (services == null) {
			throw new NullPointerException("The services cannot be null.");
		}

		Vector<String> names = new Vector<String>();

		for (Service service : services) {
			names.add(service.getServiceName());
		}

		return names;

	}

	/**
	 * Picks an unused name under java.io.tmpdir with a System.nanoTime suffix and creates it as an
	 * empty file with createNewFile. It returns null if the property is unset, if creation reports
	 * false, or if an IOException occurs.
	 */
	public static File createTempSorascsDirectory() {
		File tempSORASCSDirectory = null;
		String tempSORASCSDirectoryPath = System.getProperty("java.io.tmpdir");

		if (tempSORASCSDirectoryPath == null) {
			return null;
		}

		// A separator is appended only when the path does not already end in one, so the new name
		// is not glued onto the last folder name.
		if ((!tempSORASCSDirectoryPath.endsWith("\\"))
				&& (!tempSORASCSDirectoryPath.endsWith("/"))) {
			tempSORASCSDirectoryPath += File.separator;
		}

		// Retries with a fresh nanoTime value until the name is unused; if another process creates
		// the same name before createNewFile, that call returns false and the method yields null.
		do {
			tempSORASCSDirectory = new File(tempSORASCSDirectoryPath
					+ "automapTempDownload" + System.nanoTime());
		} while (tempSORASCSDirectory.exists());

		try {
			if (tempSORASCSDirectory.createNewFile()) {
				return tempSORASCSDirectory;
			}
		} catch (IOException e) {
			logger.error("Error occurred.", e);
			return null;
		}

		return null;
	}
}
