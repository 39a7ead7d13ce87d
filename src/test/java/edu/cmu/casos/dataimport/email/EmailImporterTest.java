/*
 * Imports two saved `.eml` messages with GraphImporterEmail and checks the agents, emails and
 * sender and recipient links it builds. Setting the JavaMail property mail.imaps.class points the
 * imaps protocol at SavedMailStore, so the importer's connect and folder lookups reach
 * SavedMailStore and SavedMailFolder. SavedMailFolder parses every file in the folder path as a
 * MimeMessage when it is opened. The @After method clears the property, so later tests in the same
 * JVM get the default imaps provider again.
 */
package edu.cmu.casos.dataimport.email;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

/**
 * Saved email messages imported into senders, emails and recipients. The mail server is stood in for
 * by a store that reads the message files of a folder (registered in META-INF/javamail.providers).
 */
public class EmailImporterTest {

	@After
	public void restoreMailStore() {
		// This runs even when a test fails, so the property never leaks into other tests.
		System.clearProperty("mail.imaps.class");
	}

	@Test
	public void importsSavedMessages() throws Exception {
		File folder = Files.createTempDirectory("inbox").toFile();
		// Headers use CRLF line ends, and an empty line separates them from the body. Across both
		// messages, alex, tom and kim are the three distinct addresses.
		Files.write(new File(folder, "1.eml").toPath(), ("From: Alex <alex@example.org>\r\nTo: tom@example.org, kim@example.org\r\n"
				+ "Subject: storm\r\nDate: Wed, 1 Jan 2020 10:00:00 +0000\r\n\r\nrain coming\r\n").getBytes("US-ASCII"));
		Files.write(new File(folder, "2.eml").toPath(), ("From: Tom <tom@example.org>\r\nTo: alex@example.org\r\n"
				+ "Subject: re: storm\r\nDate: Wed, 1 Jan 2020 11:00:00 +0000\r\n\r\nthanks\r\n").getBytes("US-ASCII"));
		// The property must be set before read(), because the store class is looked up when the
		// importer connects.
		System.setProperty("mail.imaps.class", SavedMailStore.class.getName());

		GraphImporterEmail importer = new GraphImporterEmail();
		importer.setParameter(GraphImporterEmail.Parameter.SERVER, "localhost");
		importer.setParameter(GraphImporterEmail.Parameter.USER, "alex");
		importer.setParameter(GraphImporterEmail.Parameter.PASSWORD, "secret");
		// The folder parameter is a filesystem path, which SavedMailStore takes as the folder's
		// name.
		importer.setParameter(GraphImporterEmail.Parameter.FOLDER, folder.getPath());
		importer.setFilterOptions(new FilterOptions());
		importer.setCreateEdges(true);
		importer.read();

		MetaMatrix emails = importer.getFirstResult().getMetaMatrix();
		assertEquals(2, importer.getDiagnostics().getNumberOfEmailsParsed());
		// tom is a recipient of the first message and the sender of the second, but he is counted
		// once: 3 agents.
		assertEquals(3, emails.getNodeset("Agent").getSize());
		// Email id "1" is 1.eml, because open() sorts the files by name and JavaMail numbers
		// messages from 1.
		assertEquals(1f, emails.getGraph(EmailNetwork.SENDER.id).getLinkValue("alex@example.org", "1"), 0f);
		assertEquals(1f, emails.getGraph(EmailNetwork.RECIPIENT.id).getLinkValue("1", "kim@example.org"), 0f);
		assertEquals("storm", emails.getNodeset("Email").getNodePropertyValue("1", EmailAttribute.SUBJECT.getPropertyId()));
	}

	/** The store: any server, user and password connect; a folder's name is the path of its message files. */
	public static class SavedMailStore extends Store {
		public SavedMailStore(Session session, URLName url) {
			super(session, url);
		}

		@Override
		protected boolean protocolConnect(String host, int port, String user, String password) {
			return true;
		}

		@Override
		public Folder getDefaultFolder() {
			// The default folder has an empty path.
			return getFolder("");
		}

		@Override
		public Folder getFolder(String name) {
			return new SavedMailFolder(this, name);
		}

		@Override
		public Folder getFolder(URLName url) {
			// Only the file part of the URL is used as the folder path.
			return getFolder(url.getFile());
		}

		/**
		 * Exposes the store's protected session so the folder can build MimeMessages with it.
		 */
		Session getSession() {
			return session;
		}
	}

	/**
	 * A read-only folder over one directory: messages stays null while closed and holds every
	 * parsed file while open.
	 */
	static class SavedMailFolder extends Folder {
		private final String path;
		private Message[] messages;

		SavedMailFolder(SavedMailStore store, String path) {
			super(store);
			this.path = path;
		}

		@Override
		public void open(int mode) throws MessagingException {
			File[] files = new File(path).listFiles();
			// Sorting by file name fixes the message order, so message 1 is always the first name
			// in sort order.
			Arrays.sort(files);
			messages = new Message[files.length];
			for (int i = 0; i < files.length; i++) {
				try (InputStream in = new FileInputStream(files[i])) {
					// The open mode is ignored; every file in the directory is parsed as one MIME
					// message.
					messages[i] = new MimeMessage(((SavedMailStore) store).getSession(), in);
				} catch (java.io.IOException e) {
					// An IOException is rethrown as a MessagingException whose message is the
					// failing file's path.
					throw new MessagingException(files[i].getPath(), e);
				}
			}
		}

		@Override
		public Message getMessage(int number) {
			// JavaMail message numbers start at 1, so number 1 maps to index 0.
			return messages[number - 1];
		}

		@Override
		public int getMessageCount() {
			// A closed folder reports -1, the JavaMail value for a count that cannot be
			// determined.
			return messages == null ? -1 : messages.length;
		}

		@Override
		public boolean isOpen() {
			return messages != null;
		}

		@Override
		public void close(boolean expunge) {
			// Closing only drops the parsed messages; expunge is ignored because nothing is ever
			// deleted.
			messages = null;
		}

		@Override
		public String getName() {
			return path;
		}

		@Override
		public String getFullName() {
			return path;
		}

		@Override
		public Folder getParent() {
			return null;
		}

		@Override
		public boolean exists() {
			// Only an existing directory counts as an existing folder.
			return new File(path).isDirectory();
		}

		@Override
		public Folder[] list(String pattern) {
			return new Folder[0];
		}

		@Override
		public char getSeparator() {
			return File.separatorChar;
		}

		@Override
		public int getType() {
			// The folder holds messages only; list always returns no subfolders.
			return HOLDS_MESSAGES;
		}

		@Override
		public boolean create(int type) {
			return false;
		}

		@Override
		public boolean hasNewMessages() {
			return false;
		}

		@Override
		public Folder getFolder(String name) {
			// A subfolder's path is the child directory of this folder's path.
			return new SavedMailFolder((SavedMailStore) store, new File(path, name).getPath());
		}

		@Override
		public boolean delete(boolean recurse) {
			return false;
		}

		@Override
		public boolean renameTo(Folder folder) {
			return false;
		}

		@Override
		public Flags getPermanentFlags() {
			return new Flags();
		}

		@Override
		public void appendMessages(Message[] messages) throws MessagingException {
			// Appending is refused because the folder only reads files.
			throw new MessagingException("read-only");
		}

		@Override
		public Message[] expunge() {
			return new Message[0];
		}
	}
}
