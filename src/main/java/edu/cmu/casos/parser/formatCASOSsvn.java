/*
 * Loads a Subversion repository's whole commit history as one message. It turns every changed path
 * of every revision into a five-column row of the tableset's first table. open and getNext let the
 * message through only once per open. parseSingleMessageToTables then registers the repository
 * protocols, connects with the tableset's credentials, and fetches the log in one call. A failure
 * anywhere in the fetch is printed, and rows added before it stay in the table.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Table;

import java.util.Collection;
import java.util.Iterator;

import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Reads the commit log of a Subversion repository (tableset fields InputFile = repository URL,
 * UserId, Password). Each changed path of each revision becomes a row of the first table:
 * revision, author, date, message, path.
 */
class formatCASOSsvn extends CasosParserFormatIn
{
	/**
	 * Set by open and cleared by getNext, so getNext reports at most one pending message.
	 */
	boolean gotRecs = false;

	public String getInType(){ return "TRANSACTION";}
	public String getNodeType(){return "SVN";}

	public void open() throws Exception
	{
		gotRecs = true;
	}

	public boolean getNext() throws Exception
	{
		// The first call after open returns true and clears the flag, so every later call returns
		// false until open runs again.
		boolean next = gotRecs;
		gotRecs = false;
		return next;
	}

	public void parseSingleMessageToTables(DataStoreTableset dsTs)
	{
		// Only the first configured table receives rows, and any other table of the tableset stays
		// empty.
		DataStoreBaseTable dsBt = dsTs.getDataStoreTableByName(((Table) tablesObjs.get(0)).getId()).getDataStoreBaseTable();
		try {
			// The DAV, svn and file protocol factories are registered before create, so the
			// InputFile URL may use any of these schemes.
			DAVRepositoryFactory.setup();
			SVNRepositoryFactoryImpl.setup();
			FSRepositoryFactory.setup();
			SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(tableset.getFld("InputFile")));
			repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(tableset.getFld("UserId"), tableset.getFld("Password").toCharArray()));
			// Logs the repository root from revision 0 to the head revision (-1), with changed
			// paths requested so that getChangedPaths is filled.
			Collection entries = repository.log(new String[] { "" }, null, 0, -1, true, true);
			for (Iterator it = entries.iterator(); it.hasNext();) {
				SVNLogEntry e = (SVNLogEntry) it.next();
				// A revision with no changed paths adds no row, and one with three paths adds
				// three rows that repeat its revision, author, date and message.
				for (Object path : e.getChangedPaths().keySet()) {
					// String.valueOf turns a null author or message into the text "null" before
					// cleaning.
					String[] row = { Long.toString(e.getRevision()), ParserUtils.cleanXML(String.valueOf(e.getAuthor())), String.valueOf(e.getDate()), ParserUtils.cleanXML(String.valueOf(e.getMessage())), ParserUtils.cleanXML((String) path) };
					dsBt.addRow(row, false);
				}
			}
		} catch (Exception e) {
			// The message goes to standard output and nothing is rethrown, so the run goes on with
			// whatever rows were already added.
			System.out.println("formatCASOSsvn: " + e);
		}
	}
}
