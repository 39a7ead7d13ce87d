/*
 * Imports mail from an IMAP server into a dynamic meta network. read takes the SERVER, USER,
 * PASSWORD and FOLDER parameters, opens the folder read-only, selects messages (optionally by
 * received date) and passes each one to parseMessage. parseMessage adds email and agent nodes,
 * SENDER and RECIPIENT edges, and properties to the keyframe for that message's date key. After
 * the loop, createDerivedNetworks can multiply SENDER by RECIPIENT in each keyframe to build an
 * agent-to-agent network. Call the setters before read, and note that read dereferences
 * filterOptions, so they must be set. The static helpers connect to a server, open a folder and
 * list folder names.
 */
package edu.cmu.casos.dataimport.email;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;

public class GraphImporterEmail extends AbstractGraphImporter {
	
  
  /**
   * These keys are read through getParameter at the start of read, and each value is cast to
   * String.
   */
  public enum Parameter {
		SERVER, USER, PASSWORD, FOLDER;
	};

	/**
	 * The X pattern letter prints the ISO 8601 zone offset, such as Z or +02. getDateFormatter
	 * returns this fixed format.
	 */
	final private SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ssX");

	/*
	 * Import Options
	 */
	private FilterOptions filterOptions;
	private boolean createEdges;
	private boolean createSenderReceiverNetwork;
	private TextParsingOptions conceptParsingOptions;
	private AggregationParametersByDate aggregationParameters;

	private SimpleDateFormat dateFormatter;
	/**
	 * read replaces this with a fresh instance, so getDiagnostics reflects only the latest run and
	 * returns null before the first one.
	 */
	private Diagnostics diagnostics;

	public GraphImporterEmail() {
	}

	@Override
	public void read(final String... filenames) throws Exception {

		Store store = null;
		Folder folder = null;

		try {
			super.fireProgressIndeterminate("Connecting to email server...",
					true);
			diagnostics = new Diagnostics();

			final String server = (String) getParameter(Parameter.SERVER);
			final String user = (String) getParameter(Parameter.USER);
			final String password = (String) getParameter(Parameter.PASSWORD);
			final String folderName = (String) getParameter(Parameter.FOLDER);

			// A failed login is thrown out of read as a MessagingException. This check covers a
			// store that exists but is not connected.
			store = connectToImapServer(server, user, password);
			if (store == null || !store.isConnected()) {
				setErrorMessage("Could not connect to the email server.");
				return;
			}

			// read folder
			folder = getFolder(store, folderName);
			if (folder == null) {
				setErrorMessage("Cannot connect to the email folder.");
				return;
			}

			// apply filter options
			SearchTerm searchTerm = null;

			// Both bounds are inclusive: GE on the begin date and LE on the end date. With one
			// bound set, the other side stays open, and with neither set, the folder fetches every
			// message.
			if (filterOptions.beginDate != null
					&& filterOptions.endDate != null) {
				SearchTerm startDateCriteria = new ReceivedDateTerm(
						ComparisonTerm.GE, filterOptions.beginDate);
				SearchTerm endDateCriteria = new ReceivedDateTerm(
						ComparisonTerm.LE, filterOptions.endDate);
				searchTerm = new AndTerm(endDateCriteria, startDateCriteria);
			} else if (filterOptions.beginDate != null) {
				searchTerm = new ReceivedDateTerm(ComparisonTerm.GE,
						filterOptions.beginDate);
			} else if (filterOptions.endDate != null) {
				searchTerm = new ReceivedDateTerm(ComparisonTerm.LE,
						filterOptions.endDate);
			}

			final Message[] messages = searchTerm == null ? folder
					.getMessages() : folder.search(searchTerm);

			// Parse emails into a dynamic meta network
			final DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork(
					"Email");

			if (isAggregate()) {
				dynamicMetaNetwork.setMetaMatrixEmulation(false);
			}

			int index = 0;
			for (Message message : messages) {
				if (super.isCanceled()) {
					break; // cancel operation
				}

				String message2 = "Parsing emails (" + messages.length
						+ " total) ...";
				// Progress is reported as a 1-based count, so the first of 40 messages fires 1 of
				// 40.
				fireProgress(message2, index + 1, messages.length);
				index++;

				// A message without a sent date is left out of the diagnostics date range.
				Date messageDate = message.getSentDate();
				if (messageDate != null) {
					diagnostics.addDate(messageDate);
				}

				// Without aggregation, date stays null, so every message shares the single
				// keyframe keyed by null and named Emails. With aggregation, the key is whatever
				// createAggregateDate returns for the configured option and amount.
				Date date = null;
				if (isAggregate()) {
					date = MetaDateUtils.createAggregateDate(messageDate,
							aggregationParameters.getAggregationOption(),
							aggregationParameters.getAggregationAmount());
				}
				
				/**
				 * Get matrix for this date 
				 */
				MetaMatrix mm = dynamicMetaNetwork.getKeyframeMetaNetwork(date);
				// The first message for a key creates its keyframe, and later messages with the
				// same key find it through getKeyframeMetaNetwork.
				if (mm == null) {
					final String name = date == null ? "Emails" : MetaDateUtils.createDateString(date);
					mm = new MetaMatrix(name);
					mm.setDate(date);
					dynamicMetaNetwork.addKeyframe(mm);
				}
				
				// parseMessage catches its own exceptions, so one unreadable message does not stop
				// the loop.
				parseMessage(message, mm);
			}
			
			/**
			 * Create derived networks
			 */
			createDerivedNetworks(dynamicMetaNetwork);
			
			/*
			 * Return the dynamic network
			 */
			super.addResult(dynamicMetaNetwork);
			
		} finally {
			// Cleanup runs on every exit, including the early returns and exceptions. The folder
			// is closed without expunging, and it is closed before the store whose connection it
			// uses.
			if (folder != null) {
				folder.close(false);
			}
			if (store != null) {
				store.close();
			}
		}
	}

	private boolean parseMessage(final Message msg, final MetaMatrix mm) {
		// Nodesets are resolved against the given keyframe matrix, so each keyframe holds its own
		// EMAIL and AGENT nodesets.
		final Nodeset emails = EnumUtility.getOrCreate(EmailNodeset.EMAIL, mm);
		final Nodeset agents = EnumUtility.getOrCreate(EmailNodeset.AGENT, mm);
		
		// Email nodes are named by the nodeset size plus one, so a keyframe already holding 3
		// emails names the next one 4. Numbering restarts in each keyframe.
		try {
			// Email.
			OrgNode email = emails.getOrCreateNode(String.valueOf(emails.getSize() + 1));
			
			// Sender
			InternetAddress from = (InternetAddress) msg.getFrom()[0];
			// Only the first From address becomes the sender: its address is used as the agent id
			// and its personal name is passed alongside it.
			String fromStr = from.getAddress();
			OrgNode sender = agents.getOrCreateNode(fromStr, from.getPersonal());
			// Without createEdges, the SENDER and RECIPIENT graphs get no edges from this method.
			if (createEdges) {
				EnumUtility.createEdge(EmailNetwork.SENDER, mm, sender, email);
			}
			
			// Recipients
			Address recipients[] = msg.getAllRecipients();
			// getAllRecipients gathers To, Cc and Bcc and returns null when there are none, hence
			// the check.
			if (recipients != null) {
				for (Address addr : recipients) {
					InternetAddress recip = (InternetAddress) addr;				
					OrgNode receiver = agents.getOrCreateNode(recip.getAddress(), recip.getPersonal());
					if (createEdges) {
						EnumUtility.createEdge(EmailNetwork.RECIPIENT, mm, email, receiver);		
					}
				}
			}
			
			// Properties
			Date sentDate = msg.getSentDate();
			if (sentDate != null) {
				// The date is stored as Date.toString text, not through OUTPUT_DATE_FORMAT.
				EnumUtility.setValue(EmailAttribute.DATE, email, sentDate.toString());
			}
			EnumUtility.setValue(EmailAttribute.SUBJECT, email, msg.getSubject());
			EnumUtility.setValue(EmailAttribute.SENDER, email, fromStr);
			
			// The count increases only when every step above succeeded. Any exception skips it and
			// is printed, and the method still returns true.
			diagnostics.incrementEmailsParsed();
			
		} catch (MessagingException ex) {
			ex.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();	
		}
		return true;
	}
	
	
	/**
	 * Walks the keyframes in list order and reports 0-based progress, so the first of three fires
	 * 0 of 3. Cancelling stops before the next keyframe.
	 */
	private void createDerivedNetworks(final DynamicMetaNetwork net) { 
		
		int progress = 0;
		int total = net.getKeyframeCount();
		for (MetaMatrix mm : (List<MetaMatrix>) (List) net.getKeyframeList()) {
			if (isCanceled()) {
				break; // cancel operation.
			}
			fireProgress("Creating derived networks...",progress++,total);
			
			if (createSenderReceiverNetwork) {
				createSenderReceiverNetwork(mm);
			}
		}
	}
	
	/**
	 * Multiplies SENDER (agent x email) by RECIPIENT (email x agent), untransposed and with
	 * weights 1, and stores the result under DERIVED_AGENT_AGENT's id. With unit edges, if agent A
	 * sent 2 emails that both list B, cell (A,B) is 2. Failures are printed and return false.
	 */
	private boolean createSenderReceiverNetwork(final MetaMatrix mm) {
		
		MatrixAlgebraController.RunParameters params = new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
		params.graphIdList = Arrays.asList(EmailNetwork.SENDER.id, EmailNetwork.RECIPIENT.id);
		params.transposeList = Arrays.asList(Boolean.FALSE, Boolean.FALSE);
		params.weightList = Arrays.asList(1.0f,1.0f);
		try {
			return MatrixAlgebraController.run(mm, params, EmailNetwork.DERIVED_AGENT_AGENT.id);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
		
	
	public DateFormat getDateFormatter() {
		return this.OUTPUT_DATE_FORMAT;
	}

	public Diagnostics getDiagnostics() {
		return diagnostics;
	}

	public void setStoreMessage(final boolean storeMessage) {
	}

	public void setParseEmailText(final boolean parseEmailText) {
	}
	
	public void setCreateEdges(final boolean createEdges) {
		this.createEdges = createEdges;
	}	

	public void setCreateDerivedAgentAgentNetwork(final boolean createDerivedAgentAgentNetwork) {
		this.createSenderReceiverNetwork = createDerivedAgentAgentNetwork;
	}	

	public void setCreateDerivedAgentCommonConceptsNetwork(final boolean createDerivedAgentCommonConceptsNetwork) {
	}

	public void setCreateDerivedAgentConceptNetwork(final boolean createDerivedAgentConceptNetwork) {
	}

	public void setCreateDerivedConceptByConceptNetwork(final boolean createDerivedConceptByConceptNetwork) {
	}

	public void setFilterOptions(final FilterOptions filterOptions) {
		this.filterOptions = filterOptions;
	}

	public void setThesaurusOptions(final TextParsingOptions conceptParsingOptions) {
		this.conceptParsingOptions = conceptParsingOptions;
	}

	/**
	 * Aggregation is on exactly when parameters have been set, and passing null to
	 * setAggregationParameters turns it off.
	 */
	public boolean isAggregate() {
		return aggregationParameters != null;
	}

	public void setAggregationParameters(final AggregationParametersByDate aggregationParameters) {
		this.aggregationParameters = aggregationParameters;
	}

	public void setDateFormatter(final SimpleDateFormat dateFormat) {
		this.dateFormatter = dateFormat;
	}

	public void setCreateEmptyIntermediaryKeyframes(final boolean createEmptyIntermediaryKeyframes) {
	}
		
	/**
	 * Open a connection to the specified IMAP server.
	 * 
	 * @param host
	 *            server
	 * @param user
	 *            username
	 * @param password
	 *            password
	 * @return the connected store
	 * @throws MessagingException
	 */
	public static Store connectToImapServer(final String host, final String user, final String password) throws MessagingException {
		// Uses the JVM system properties for the session and the imaps protocol, which is IMAP
		// over SSL. connect throws MessagingException on failure rather than returning an
		// unconnected store.
		final Properties props = System.getProperties();
		final Session session = Session.getInstance(props);
		final Store store = session.getStore("imaps");
		store.connect(host, user, password);
		return store;
	}

	/**
	 * Open the specified IMAP folder read-only.
	 * 
	 * @param store
	 *            email store
	 * @param folderName
	 *            folder name
	 * @return the opened folder
	 * @throws MessagingException
	 */
	public static Folder getFolder(final Store store, final String folderName) throws MessagingException {
		final Folder folder = store.getFolder(folderName);
		if (folder != null) {
			// Read-only mode keeps the import from changing message flags on the server.
			folder.open(Folder.READ_ONLY);
		}
		return folder;
	}

	/**
	 * Get the full names of all folders recursively below a mail folder.
	 * 
	 * @param parent
	 *            Root folder
	 * @return folder names
	 */
	public static List<String> getRecursiveFolderNames(final Folder parent) {
		// This is a depth-first walk with an explicit stack. Names are added when a child is
		// listed, so the starting folder's own name is never included. A folder whose listing
		// fails is printed and skipped along with its subtree, and the walk continues.
		final List<String> folderNames = new ArrayList<String>();
		final Stack<Folder> s = new Stack<Folder>();
		s.add(parent);

		while (!s.isEmpty()) {
			final Folder f = s.pop();
			try {
				final Folder[] children = f.list();
				for (Folder child : children) {
					folderNames.add(child.getFullName());
					s.push(child);
				}
			} catch (final MessagingException e) {
				e.printStackTrace();
			}
		}
		return folderNames;
	}

	/**
	 * Get the full names of all folders recursively at a given IMAP server.
	 * 
	 * @param store
	 *            Email store
	 * @return folder names
	 * @throws javax.mail.MessagingException
	 */
	public static List<String> getRecursiveFolderNames(final Store store) throws MessagingException {
		// Starts at the store's default root folder, so every folder listed beneath it is
		// returned.
		return getRecursiveFolderNames(store.getDefaultFolder());
	}
}
