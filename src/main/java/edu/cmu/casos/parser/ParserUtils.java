/*
 * Static helpers used across the parser: text and boolean conversion, and reading text from a URL
 * or file path. Also date and email-address parsing, XML escaping, an SCP upload, and message
 * display. Server settings travel as one ';'-joined string. buildServerInputString makes that
 * string, and the instance getters split it back by position, so no field may contain ';'.
 */
package edu.cmu.casos.parser;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.mail.internet.MailDateFormat;
import javax.swing.JOptionPane;

/**
 * Helpers shared by the parser's readers, writers and tree nodes. A server input string holds
 * TYPE;HOST;PORT;FOLDER;USER;PASSWORD;SSL.
 */
public class ParserUtils {

	public static Boolean convertStringToBoolean(String s) {
		// Gives true only for "true" in any letter case; any other text, or null, gives false.
		return Boolean.valueOf(s);
	}

	public static String convertBooleanToString(Boolean b) {
		return String.valueOf(b);
	}

	public static String getCharFromInt(int i) {
		// The int is cut to its low 16 bits, so 65 gives "A" and 65601 also gives "A".
		return String.valueOf((char) i);
	}

	/** Adds a separator to the path of an existing directory; other paths stay as they are. */
	public static String addSlashToDirPathIfNeeded(String path) {
		// "data" naming a directory becomes "data" plus the platform separator. A path already
		// ending in either slash, or not naming a directory, is returned as it is.
		if (path.endsWith("/") || path.endsWith("\\") || !new File(path).isDirectory()) return path;
		return path + File.separator;
	}

	public static boolean isURL(String s) {
		try {
			// Only the URL constructor decides, so a string with a known scheme such as "file:x"
			// counts as a URL and a plain path does not.
			new URL(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSSL(String s) {
		return s.toLowerCase().startsWith("https:");
	}

	public static URI getResourceURI(String s) {
		try {
			// Only spaces are encoded, so "a b" becomes "a%20b". Any other character the URI
			// syntax rejects gives null.
			return new URI(s.replace(" ", "%20"));
		} catch (Exception e) {
			System.out.println("ParserUtils.getResourceURI() " + e);
			return null;
		}
	}

	public static URL getResourceURL(String s) {
		try {
			return new URL(s);
		} catch (Exception e) {
			// A string that is not a URL is looked up as a class-path resource relative to this
			// class's package, or from the root if it starts with '/'. The result is null when the
			// resource is not found.
			return ParserUtils.class.getResource(s);
		}
	}

	/** Reads the whole text at a URL or file path; "" when it cannot be read. */
	public static String slurpURL(String s) {
		try (InputStream in = isURL(s) ? new URL(s).openStream() : new FileInputStream(s)) {
			// Bytes are decoded as UTF-8 whatever the source's own encoding.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			System.out.println("ParserUtils.slurpURL() " + s + " " + e);
			return "";
		}
	}

	public static String getFileTxt(String fName) {
		try {
			return new String(Files.readAllBytes(Paths.get(fName)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			System.out.println("ParserUtils.getFileTxt() " + fName + " " + e);
			return "";
		}
	}

	/** Each line "key<tab or comma>value" of the text at a URL or path becomes one entry. */
	public static HashMap slurpFileTwoFieldsToHashMap(String s) {
		HashMap map = new HashMap();
		// Reading failures give "", which splits to a single empty line and so an empty map. A
		// later line with the same key replaces the earlier value.
		for (String line : slurpURL(s).split("\r?\n")) {
			// The limit of 2 splits only at the first tab or comma, so "k,v,w" gives key "k" and
			// value "v,w". A line with no separator is skipped.
			String[] f = line.split("[\t,]", 2);
			if (f.length == 2) map.put(f[0].trim(), f[1].trim());
		}
		return map;
	}

	public static void SFTPUploadFile(String host, String user, String password, String localFile, String remoteFile) {
		Connection conn = new Connection(host);
		try {
			conn.connect();
			if (!conn.authenticateWithPassword(user, password)) throw new Exception("authentication failed");
			File remote = new File(remoteFile);
			// The remote path is split into directory and name; a bare name goes to ".".
			// Backslashes in the directory become '/' for the server.
			String remoteDir = remote.getParent() == null ? "." : remote.getParent().replace('\\', '/');
			new SCPClient(conn).put(Files.readAllBytes(Paths.get(localFile)), remote.getName(), remoteDir);
		} catch (Exception e) {
			// Failures are printed and not thrown, so callers cannot tell whether the upload
			// happened. The connection is closed in every case.
			System.out.println("ParserUtils.SFTPUploadFile() " + host + " " + e);
		} finally {
			conn.close();
		}
	}

	/** Parses a date with the DateFormat style given (3 = SHORT); null when empty or unparsable. */
	public static Date convertStringToDateUsingDateFormat(String s, int style) {
		try {
			// The default locale's date pattern is used, so the same text can parse differently on
			// another machine.
			return DateFormat.getDateInstance(style).parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date convertMimeDateStringToJavaDate(String s) {
		try {
			// Parses mail header dates in the RFC 822 style; any parse failure gives null.
			return new MailDateFormat().parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns {address, id, domainName}, or null when the address has no '@'. */
	public static String[] parseEmailAddr(String addr) {
		int at = addr.lastIndexOf('@');
		if (at < 0) return null;
		return new String[] { addr, addr.substring(0, at).trim(), addr.substring(at + 1).trim() };
	}

	public static String cleanXML(String in) {
		return new CasosParserFormatOut().cleanXML(in);
	}

	public static String[] cleanXML(String[] in) {
		return new CasosParserFormatOut().cleanXML(in);
	}

	/**
	 * Escapes the five XML special characters as entities, for attribute values and element text;
	 * null stays null.
	 */
	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// '&' is replaced first, so the '&' of the entities added later is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	public static String buildServerInputString(String type, String server, String port, String folder, String user, String password, Boolean ssl) {
		// The Boolean is written as "true", "false" or "null". The SSL getter reads "null" back as
		// false.
		return type + ";" + server + ";" + port + ";" + folder + ";" + user + ";" + password + ";" + ssl;
	}

	private String inputStringPart(String f, int i) {
		// The -1 limit keeps trailing empty fields, so "t;h;;;;;" still has 7 parts. A missing
		// position gives "".
		String[] parts = f.split(";", -1);
		return i < parts.length ? parts[i] : "";
	}

	public String getTypeFromInputString(String f) { return inputStringPart(f, 0); }
	public String getServerFromInputString(String f) { return inputStringPart(f, 1); }
	public String getPortFromInputString(String f) { return inputStringPart(f, 2); }
	public String getFolderFromInputString(String f) { return inputStringPart(f, 3); }
	public String getUserIdFromInputString(String f) { return inputStringPart(f, 4); }
	public String getPasswordFromInputString(String f) { return inputStringPart(f, 5); }
	public Boolean getSSLFromInputString(String f) { return convertStringToBoolean(inputStringPart(f, 6)); }

	public static void showProblemMsg(String msg) {
		System.out.println(msg);
		// The dialog is skipped in a headless environment, where showing it would throw. The
		// message is still printed either way.
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(new Frame(), msg, "Problem", JOptionPane.WARNING_MESSAGE);
	}

	public static void showFeatureNotImplementedMsg() {
		JOptionPane.showMessageDialog(new Frame(), "This feature is not implemented yet.", "User Notice", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showThreads(String where) {
		System.out.println(where + " thread:" + Thread.currentThread() + " active threads:" + Thread.activeCount());
	}
}
