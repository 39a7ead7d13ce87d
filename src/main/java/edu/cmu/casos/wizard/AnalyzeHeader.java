/*
 * Reads each .txt file in the input directory as a block of mail headers and builds network input
 * from it: addresses in recipient and sender headers become agents, the domains of those addresses
 * become organizations, and the Date header becomes an event. For each file, main writes three
 * CSVs with the same name into the concept, semantic and properties subdirectories. It then passes
 * those directories to Utils.generateNetwork to build the networks. processAddressList fills the
 * per-file agent sets and the organization map, and also fills one thesaurus that is shared across
 * all files. convertDate turns the Date header into the automap date string, and any failure ends
 * the process with status 1.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.automap.CSVUtils;
import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.automap.Thesaurus;
import edu.cmu.casos.automap.ThesaurusEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.mail.Header;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MailDateFormat;

/**
 * Parses mail headers for agents, organizations and events.
 */
class AnalyzeHeader
{

    /**
     * The recipient fields the script will analyze.
     */
    private static final String[] recipHeaders = {"To", "Cc", "Bcc"};

    /**
     * The sender fields the script will analyze.
     */
    private static final String[] senderHeaders = {"From", "Sender", "Reply-To"};

    /**
     * The fields which the script will parse.
     */
    private static final String[] usedHeaders = {"To", "Cc", "Bcc", "From", "Sender", "Reply-To", "Date"};

    /**
     * Takes an input directory, an output directory and an optional thesaurus output path; the
     * counters are totals over every file and are printed once at the end.
     */
    public static void main(String args[])
    {

        if(args.length != 2 && args.length != 3)
        {
            System.out.println("Usage: AnalyzeHeader <input_dir> <output_dir> [email thesaurus output]");
            System.exit(1);
        }

        String inputDir = args[0];
        String outputDir = args[1];
        String thesFile = null;
        if(args.length == 3)
            thesFile = args[2];

        String fileList[] = null;

        // One thesaurus is shared by every file, so it collects the address-to-name entries of the
        // whole run; it is only written when a third argument is given.
        Thesaurus emailThes = new Thesaurus();

        // These count rows written, not distinct values: an agent appearing in two files, or as
        // both sender and recipient in one file, is counted once per row.
        int agentsProcessed = 0;
        int eventsProcessed = 0;
        int organizationsProcessed = 0;

        try
        {

            // The list is fetched before the separator is appended; each entry is later joined as
            // inputDir + file, so the separator step below must run before the loop.
            fileList = edu.cmu.casos.automap.Utils.getFileList(inputDir, new FileExtensionFilter("txt"));

            if(!inputDir.endsWith(File.separator))
                inputDir = inputDir + File.separator;

            if(!outputDir.endsWith(File.separator))
                outputDir = outputDir + File.separator;

            // Create the directories for the outputs
            File outputDirFile = new File(outputDir);
            // mkdir creates only the last path level, and a directory that already exists is left
            // as it is.
            outputDirFile.mkdir();

            // Create the directories for temporary output
            File linksDir = new File(outputDir, "semantic");
            // The semantic directory receives the concept-to-concept link rows written below.
            linksDir.mkdir();

            File conceptsDir = new File(outputDir, "concept");
            conceptsDir.mkdir();

            File propertiesDir = new File(outputDir, "properties");
            propertiesDir.mkdir();

            File networkDir = new File(outputDir, "networks");
            networkDir.mkdir();

            // Each file gets fresh sets, so links only relate addresses and dates found in the
            // same message.
            for(String file : fileList)
            {

                Set<String> fromAgents = new HashSet<>();

                Set<String> toAgents = new HashSet<>();

                // Key is organization, value is a list of agents in that organization.
                // Organization is derived from the email domain.
                Map<String, Set<String>> orgMembership = new HashMap<>();

                // InternetHeaders reads header lines up to the blank line that ends them, so the
                // message body is never parsed; the stream can be closed at once because all
                // headers now live in ih.
                FileInputStream fis = new FileInputStream(inputDir + file);
                InternetHeaders ih = new InternetHeaders(fis);
                fis.close();

                // Get all of the recipient headers in the file
                Enumeration headerEnum = ih.getMatchingHeaders(recipHeaders);

                // Parse each header and add it to the list of recipients
                while(headerEnum.hasMoreElements())
                {

                    Header h = (Header) headerEnum.nextElement();
                    // Every To, Cc and Bcc header, including repeated ones, feeds the same
                    // recipient set, while orgMembership is shared by senders and recipients.
                    processAddressList(h.getValue(), emailThes, toAgents, orgMembership);

                }

                // Get all of the sender headers in the file
                headerEnum = ih.getMatchingHeaders(senderHeaders);

                // Parse each header and add it to the list of senders
                while(headerEnum.hasMoreElements())
                {

                    Header h = (Header) headerEnum.nextElement();
                    processAddressList(h.getValue(), emailThes, fromAgents, orgMembership);

                }

                // Parse the date
                String date = convertDate(ih.getHeader("Date", null));

                // A null date means the header is absent; the file then gets no event concept and
                // no date links.
                if(date == null)
                    System.out.println("Warning: Date for file '" + file + "' could not be parsed and will not be used.");

                // Change the '.txt' to a '.csv'
                String outfile = file.substring(0, file.length() - 3) + "csv";
                FileOutputStream fout = new FileOutputStream(new File(conceptsDir, outfile));
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout));
                out.write("concept,meta");
                out.newLine();

                // fromAgents and toAgents are separate sets, so an address that is both sender and
                // recipient yields two identical agent rows.
                for (String agent : fromAgents)
                {
                    String[] field = new String[2];
                    field[0] = agent;
                    field[1] = "agent";
                    out.write(CSVUtils.makeRowFromArray(field));
                    out.newLine();
                    agentsProcessed++;
                }
                for (String agent : toAgents)
                {
                    String[] field = new String[2];
                    field[0] = agent;
                    field[1] = "agent";
                    out.write(CSVUtils.makeRowFromArray(field));
                    out.newLine();
                    agentsProcessed++;
                }
                for (String org : orgMembership.keySet())
                {
                    String[] field = new String[2];
                    field[0] = org;
                    field[1] = "organization";
                    out.write(CSVUtils.makeRowFromArray(field));
                    out.newLine();
                    organizationsProcessed++;
                }
                if(date != null)
                {
                    out.write(CSVUtils.makeRowFromArray(new String[]{date, "event"}));
                    out.newLine();
                    eventsProcessed++;
                }

                out.close();

                // Reuses the same file name in the semantic directory, so each message's concepts
                // and links share one name.
                fout = new FileOutputStream(new File(linksDir, outfile));
                out = new BufferedWriter(new OutputStreamWriter(fout));
                out.write("concept,concept,frequency");
                out.newLine();
                // Every sender is linked to every recipient with frequency 1: one sender and three
                // recipients give three rows, plus one sender-to-date row when a date exists.
                for (String from : fromAgents)
                {
                    for (String to : toAgents)
                    {
                        String[] field = new String[3];
                        field[0] = from;
                        field[1] = to;
                        field[2] = "1";
                        out.write(CSVUtils.makeRowFromArray(field));
                        out.newLine();

                    }
                    if(date != null)
                    {
                        String[] field = new String[3];
                        field[0] = from;
                        field[1] = date;
                        field[2] = "1";
                        out.write(CSVUtils.makeRowFromArray(field));
                        out.newLine();
                    }
                }
                // Recipients are also linked to the event, so the date connects all participants
                // of the message.
                if(date != null)
                {
                    for (String to : toAgents)
                    {
                        String[] field = new String[3];
                        field[0] = to;
                        field[1] = date;
                        field[2] = "1";
                        out.write(CSVUtils.makeRowFromArray(field));
                        out.newLine();

                    }
                }
                // Links each agent name to the domain-derived organization it was filed under.
                for (Map.Entry<String, Set<String>> entry : orgMembership.entrySet())
                {
                    for (String member : entry.getValue())
                    {
                        String[] field = new String[3];
                        field[0] = member;
                        field[1] = entry.getKey();
                        field[2] = "1";
                        out.write(CSVUtils.makeRowFromArray(field));
                        out.newLine();
                    }
                }
                out.close();

                // Unlike the other two files, the properties file has no header row; each
                // remaining header becomes a name,value row.
                fout = new FileOutputStream(new File(propertiesDir, outfile));
                out = new BufferedWriter(new OutputStreamWriter(fout));

                headerEnum = ih.getNonMatchingHeaders(usedHeaders);
                while(headerEnum.hasMoreElements())
                {

                    Header h = (Header) headerEnum.nextElement();
                    String[] row = {h.getName(), h.getValue()};
                    out.write(CSVUtils.makeRowFromArray(row));
                    out.newLine();

                }
                out.close();
            }

            // Saved after the loop so the thesaurus contains entries from every file.
            if(thesFile != null)
                emailThes.save(thesFile);

            // Runs only after all per-file CSVs are closed, since it reads the three directories
            // as a whole.
            Utils.generateNetwork(conceptsDir.getPath(), linksDir.getPath(), propertiesDir.getPath(), networkDir.getPath());

            System.out.println(agentsProcessed + " agents, " + eventsProcessed + " events, " + organizationsProcessed + " organizations");
        }
        catch(Exception e)
        {
            // Any exception aborts the whole run; CSVs already written for earlier files remain on
            // disk.
            System.out.println(Debug.exceptionMessage("AnalyzeHeader"));
            e.printStackTrace();
            System.exit(1);
        }

    }

    /**
     * Parse an address list (from an InternetHeader), update the collection of agents, update the
     * thesaurus if necessary, and calculate organization membership .
     *
     * @param data           The address list
     * @param emailThes      The email thesaurus
     * @param agent          The agents for updating
     * @param orgMembership The organization memberships
     */
    private static void processAddressList(String data, Thesaurus emailThes, Set<String> agent, Map<String, Set<String>> orgMembership)
    {
        try
        {

            // strict=false makes parseHeader lenient; a list it still cannot parse throws
            // AddressException, which ends the program below.
            InternetAddress[] addresses = InternetAddress.parseHeader(data, false);

            for (InternetAddress addr : addresses)
            {
                String agentName;
                if(addr.getPersonal() != null)
                {
                    agentName = addr.getPersonal();
                    ThesaurusEntry entry = new ThesaurusEntry(addr.getAddress(), addr.getPersonal());
                    // The thesaurus maps the address to the display name with spaces turned into
                    // underscores, e.g. "Jane_Doe".
                    if(!emailThes.isIn(entry))
                        emailThes.addEntry(addr.getAddress(), addr.getPersonal().replace(" ", "_"));
                }
                else
                    agentName = addr.getAddress();

                agent.add(agentName);
                // Now parse the orgs
                int index = addr.getAddress().lastIndexOf('@');
                String org = addr.getAddress().substring(index + 1);
                // Creates the member set the first time a domain is seen.
                Set<String> members = orgMembership.get(org);
                if(members == null)
                {
                    members = new HashSet<>();
                    orgMembership.put(org, members);
                }
                // Members are stored under the same name used for the agent concept, so the
                // organization links in main match the agent rows.
                members.add(agentName);
            }
        }
        catch(AddressException e)
        {
            System.out.println(Debug.exceptionMessage("AnalyzeHeader"));
            e.printStackTrace();
            System.exit(1);
        }

    }

    /**
     * Convert a mail date string to the automap date format.
     *
     * @param date A mail header date in String form
     * @return A string representing the date in the automap format
     */
    private static String convertDate(String date)
    {

        // No Date header present
        if(date == null)
            return null;

        // MailDateFormat parses RFC 822 style header dates.
        MailDateFormat mdf = new MailDateFormat();
        Date d = null;
        try
        {
            d = mdf.parse(date);
            // A null parse result is passed on as null, so main skips the event just as it does
            // for a missing header.
            if(d == null)
                return (null);
            // Utils.automapDate produces the string that main writes as the event concept and link
            // target.
            return edu.cmu.casos.wizard.Utils.automapDate(d);
        }
        catch(Exception e)
        {
            System.out.println(Debug.exceptionMessage("AnalyzeHeader"));
            System.out.println("Date String: " + date);
            System.out.println("Date Object: " + d);
            e.printStackTrace();
            // A malformed Date header stops the whole program here instead of returning null, so
            // main's warning only covers a missing header or a null parse result.
            System.exit(1);
        }
        // Needed because Java cannot see that System.exit never returns.
        return null;
    }
}
