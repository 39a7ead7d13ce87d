/*
 * Connects to a mail store through the JavaMail API, reads one folder in chunks and saves every
 * message that passes the date filter as files under the output directory. main parses the options
 * and positional arguments and builds a Session, adding socket-factory system properties and an
 * authenticator when --SSL is given. It then connects and, for each message, writes the
 * non-Subject headers to header/, the subject plus plain text to body/, and attachments to
 * attachments/. writeContent and writeAttachments each recurse through the multipart structure on
 * their own, so every message is walked twice. The count of saved messages serves both as the
 * fallback file name and as the --max-count stop.
 */
package edu.cmu.casos.wizard;

import com.sun.mail.util.DecodingException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Downloads e-mail messages from an IMAP or POP server and saves their headers, bodies
 * and attachments as files.
 */
public class MailExtractor {
    /**
     * Class name set as the socket factory for the chosen protocol when --SSL is given.
     */
    private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

    public static void main(String[] args) {
        // The length check counts option arguments too, so five options alone pass here; the later
        // outputDir check catches missing positional arguments.
        if (args.length < 5) {
            System.out.println("Usage: [options] <protocol> <username> <password> <server> <output_dir>");
            System.out.println("Supported protocols: imap imaps pop3 pop3s");
            System.out.println("Server string is of the form address[:port]");
            System.out.println("Options:");
            System.out.println("--SSL\t\t\t\t\t  Add if server requires SSL encryption");
            System.out.println("--folder=FOLDER           Download messages from FOLDER");
            System.out.println("--start-date=YYYY-MM-DD   Only download messages from after specified date (inclusive)");
            System.out.println("--end-date=YYYY-MM-DD     Only download messages from before specified date (exclusive)");
            System.out.println("--max-count=COUNT         Maximum number of messages to download");
            System.exit(1);
        }

        String protocol = null;
        String username = null;
        String password = null;
        String server = null;
        String outputDir = null;
        String folderName = "INBOX";
        Date start = null, end = null;
        int port = -1;
        int maxCount = Integer.MAX_VALUE;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        boolean SSL_enabled = false;

        // Options are recognised by prefix in any position; every other argument fills protocol,
        // username, password, server and output directory in that order, so 'imaps user secret
        // host:993 out --SSL' works the same as putting --SSL first.
        for (String s : args) {
            if (s.startsWith("--folder=")) {
                folderName = s.substring(s.indexOf("=") + 1);
            } else if (s.startsWith("--start-date=")) {
                s = s.substring(s.indexOf("=") + 1);
                try {
                    start = sdf.parse(s);
                } catch (Exception e) {
                    System.out.println("Invalid date format.");
                    System.exit(1);
                }
            } else if (s.startsWith("--end-date=")) {
                s = s.substring(s.indexOf("=") + 1);
                try {
                    end = sdf.parse(s);
                } catch (Exception e) {
                    System.out.println("Invalid date format.");
                    System.exit(1);
                }
            } else if (s.startsWith("--SSL")) {
                SSL_enabled = true;
            } else if (s.startsWith("--max-count=")) {
                // Integer.parseInt throws NumberFormatException on a non-numeric count, and
                // nothing here catches it, so main ends with a stack trace.
                maxCount = Integer.parseInt(s.substring(s.indexOf("=") + 1));
                if (maxCount < 1) {
                    System.out.println("Invalid max count.");
                    System.exit(1);
                }
            } else if (protocol == null) {
                protocol = s;
            } else if (username == null) {
                username = s;
            } else if (password == null) {
                password = s;
            } else if (server == null) {
                // Only a trailing colon followed by one to five digits counts as a port:
                // 'host:993' gives server 'host' and port 993, while a server without that suffix
                // keeps port -1.
                if (s.matches(".*:\\d{1,5}")) {
                    // Server string contains a port, extract it.
                    int index = s.lastIndexOf(':');
                    port = Integer.parseInt(s.substring(index + 1));
                    server = s.substring(0, index);
                } else {
                    server = s;
                }
            } else if (outputDir == null) {
                outputDir = s;
            } else {
                System.out.println("Excess parameter '" + s + "' ignored.");
            }
        }

        if (outputDir == null) {
            System.out.println("Too few parameters");
            System.exit(1);
        }
        // The separator is appended so the subdirectory paths below join correctly, e.g. 'out'
        // becomes 'out/' and body files land in 'out/body/'.
        if (!outputDir.endsWith(File.separator)) {
            outputDir += File.separator;
        }
        String outputBody = outputDir + "body" + File.separator;
        String outputHeader = outputDir + "header" + File.separator;
        String attachments = outputDir + "attachments" + File.separator;
        Utils.createDir(outputBody);
        Utils.createDir(outputHeader);
        Utils.createDir(attachments);

        Session session = null;
        if (SSL_enabled) {
            // These entries go into the JVM-wide System properties, keyed by protocol (e.g.
            // mail.imaps.socketFactory.port); fallback=false stops a retry without the SSL
            // factory, and when no port was given the value written is "-1".
            Properties props = System.getProperties();
            props.setProperty("mail." + protocol + ".socketFactory.class", SSL_FACTORY);
            props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
            props.setProperty("mail." + protocol + ".port", Integer.toString(port));
            props.setProperty("mail." + protocol + ".socketFactory.port", Integer.toString(port));
            props.setProperty("mail."+protocol+".auth", "true");
            props.put("mail."+protocol+".host",server);
            Authenticator auth = new PopupAuthenticator(username, password);
            session = Session.getDefaultInstance(props, auth);
        } else {
            // Without --SSL no authenticator is installed, so credentials reach the server only
            // through the connect call below.
            session = Session.getInstance(System.getProperties());
        }


        Store store = null;
        try {
            store = session.getStore(protocol);
        } catch (NoSuchProviderException e) {
            System.out.println("Invalid protocol");
            System.exit(1);
        }

        try {
            // port is still -1 here when the server argument had no port suffix.
            store.connect(server, port, username, password);
        } catch (Exception e) {
            System.out.println("Server: "+server+" port: "+port+" username: "+username);
            System.out.println("Could not connect to server");
            System.exit(1);
        }

        Folder folder;
        try {
            folder = store.getDefaultFolder();
            System.out.println(folder.getFullName());
            // Every folder name under the default folder is printed so a user can pick a value for
            // --folder.
            Folder[] flist = folder.list();
            for (int i = 0; i < flist.length; i++) {
                System.out.println(flist[i].getFullName());
            }
            if (folder == null) {
                System.out.println("No default folder.");
                System.exit(1);
            }
            folder = folder.getFolder(folderName);
            if (folder == null) {
                System.out.println("Cannot find folder " + folderName);
                System.exit(1);
            }
            // The folder is opened once only to read the message count and then closed; each chunk
            // in the loop below reopens it.
            folder.open(Folder.READ_ONLY);
            int msgCount = folder.getMessageCount();
            folder.close(false);

            Message[] messages;
            int downloaded = 0;
            int startMsg = 1;
            // Messages stored at an index ranging from 1 - msgCount.
            int interval = 500; // Download messages in chunks of size interval.

            // getMessages takes an inclusive range, so a chunk spans interval + 1 messages. With
            // 1200 messages the chunks are 1-501, 502-1002 and 1003-1200, with interval shrinking
            // to 197; with 300 messages interval becomes 299 and one chunk covers 1-300.
            if (interval + startMsg > msgCount) {
                interval = msgCount - startMsg;
            }

            // maxCount limits saved messages, not fetched ones: messages dropped by the date
            // filter do not count toward it.
            while (downloaded < maxCount) {
                folder.open(Folder.READ_ONLY);
                messages = folder.getMessages(startMsg, startMsg + interval);
                for (Message m : messages) {
                    // A message is kept only if its sent date is strictly after start and strictly
                    // before end; when either bound is set, a message with no sent date is
                    // skipped.
                    Date sent = m.getSentDate();
                    // Filter by date
                    if ((start != null && (sent == null || !sent.after(start))) ||
                            (end != null && (sent == null || !sent.before(end)))) {
                        continue;
                    }
                    // With no Message-ID the file name comes from the running saved count, so the
                    // third saved message becomes msg2.
                    String prefix = "msg" + downloaded;
                    String[] mid = m.getHeader("Message-ID");
                    if (mid != null) {
                        // Use message id as filename.
                        prefix = mid[0].substring(1, mid[0].length() - 1);
                        // The first and last characters, normally the angle brackets, are dropped
                        // and every non-alphanumeric becomes an underscore, so '<abc.1@host>'
                        // becomes 'abc_1_host'; messages sharing an ID write to the same file
                        // names.
                        prefix = prefix.replaceAll("[^A-Za-z0-9]", "_");
                    }
                    String filename = prefix + ".txt";
                    FileOutputStream fos = new FileOutputStream(outputHeader + filename);
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                    // Every header except Subject is written as one 'Name: value' line in UTF-8;
                    // the subject goes to the body file instead.
                    String[] headerFilter = {"Subject"};
                    Enumeration<Header> itr = m.getNonMatchingHeaders(headerFilter);
                    while (itr.hasMoreElements()) {
                        Header h = itr.nextElement();
                        out.write(h.getName() + ": " + h.getValue());
                        out.newLine();
                    }
                    out.close();
                    fos = new FileOutputStream(outputBody + filename);
                    out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
                    // The body file starts with the subject line, which is blank when there is no
                    // subject, followed by whatever plain text writeContent finds.
                    String subject = m.getSubject();
                    if (subject != null) {
                        out.write(m.getSubject());
                    }
                    out.newLine();
                    // Only UnsupportedEncodingException is handled per message; any other IO or
                    // messaging error reaches the outer catch and ends the whole run.
                    try {
                        writeContent(m, out);
                    } catch (UnsupportedEncodingException e) {
                        System.out.println("Warning: Message body of '" + prefix + "' could not be decoded.  Body file will only contain subject if it exists.");
                    }
                    out.close();
                    // Attachments use the same prefix as the header and body files, so each saved
                    // file can be matched to its message.
                    writeAttachments(m, new File(attachments), prefix);
                    downloaded++;
                    if (downloaded >= maxCount) {
                        break;
                    }
                }
                folder.close(false);
                // Adding interval + 1 moves past the inclusive end of the chunk just read.
                startMsg += interval + 1;
                if (startMsg > msgCount) {
                    // All messages downloaded
                    break;
                }
                // The last chunk is shortened so that its end equals msgCount.
                if (startMsg + interval > msgCount) {
                    interval = msgCount - startMsg;
                }
            }

            store.close();
            System.out.println(downloaded + " emails");
        } catch (Exception e) {
            System.out.println(Debug.exceptionMessage("MailExtractor"));
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Takes the attachment from part and saves it into outDir as prefix_filename.
     * If <code>p</code> is multipart, will call recursively until it finds attachments.
     */
    private static void writeAttachments(Part p, File outDir, String prefix) throws IOException, MessagingException {
        // Only parts whose disposition is attachment or inline are saved. A part without such a
        // disposition is searched further only when it is multipart/mixed, so attachments inside
        // other multipart types are not reached.
        String disp = p.getDisposition();
        if (disp != null && (disp.equalsIgnoreCase(Part.ATTACHMENT) || disp.equalsIgnoreCase(Part.INLINE))) {
            String filename = p.getFileName(); // Save the file to filename.
            if (filename == null) {
                return;
            }
            // Replace invalid filename characters
            filename = filename.replaceAll("[^0-9A-Za-z.()_ -]", "_");
            // By this point every character other than letters, digits, '.', '(', ')', '_', space
            // and '-' has already been replaced. Keeping the last 100 characters preserves the
            // extension: a 130-character name loses its first 30.
            if (filename.length() > 100) {
                // Truncate long filenames
                filename = filename.substring(filename.length() - 100);
            }
            // The output name is prefix_filename in outDir, so two attachments of one message with
            // the same sanitised name write to the same file.
            File outFile = new File(outDir, prefix + "_" + filename);
            try {
                FileOutputStream out = new FileOutputStream(outFile);
                // When the content cannot be decoded, the warning is printed and the partly
                // written file is deleted, so no truncated attachment remains.
                p.getDataHandler().writeTo(out);
                out.close();
            } catch (DecodingException e) {
                System.out.println("Warning: Attachment '" + filename + "' could not be successfully retreived.");
                outFile.delete();
            } catch (UnsupportedEncodingException e) {
                System.out.println("Warning: Attachment '" + filename + "' could not be successfully retreived.");
                outFile.delete();
            }
        } else if (p.isMimeType("multipart/mixed")) {
            Multipart m = (Multipart) p.getContent();
            for (int j = 0; j < m.getCount(); j++) {
                BodyPart bp = m.getBodyPart(j);
                writeAttachments(bp, outDir, prefix);
            }
        }
    }

    /**
     * Writes the plain text content of the message to out.
     * Will do this by recusive means for messages that are multipart.
     *
     * @throws UnsupportedEncodingException If the encoding types are not understood by the application's jvm.
     */
    private static void writeContent(Part p, BufferedWriter out) throws IOException, MessagingException, UnsupportedEncodingException {
        // A text/plain part is cast to String and written without a trailing newline; any
        // single-part type not listed here, such as text/html, adds nothing.
        if (p.isMimeType("text/plain")) {
            out.write((String) p.getContent());
        } else if (p.isMimeType("multipart/mixed") ||
                p.isMimeType("multipart/digest") ||
                p.isMimeType("multipart/report") ||
                p.isMimeType("multipart/message")) {
            // Every child is visited in order, so all plain-text parts of these types are written
            // one after another.
            Multipart m = (Multipart) p.getContent();
            for (int j = 0; j < m.getCount(); j++) {
                BodyPart bp = m.getBodyPart(j);
                writeContent(bp, out);
            }
        } else if (p.isMimeType("multipart/signed")) {
            // For signed messages only the first child is followed.
            Multipart m = (Multipart) p.getContent();
            // Part 0 holds the signed content, part 1 the signature.
            BodyPart bp = m.getBodyPart(0);
            writeContent(bp, out);
        } else if (p.isMimeType("multipart/alternative")) {
            // Only the first text/plain alternative is written. If there is none, for example an
            // HTML-only alternative, nothing is written, and nested multiparts inside an
            // alternative are not visited.
            Multipart m = (Multipart) p.getContent();
            for (int j = 0; j < m.getCount(); j++) {
                BodyPart bp = m.getBodyPart(j);
                if (bp.isMimeType("text/plain")) {
                    writeContent(bp, out);
                    break; // Write whatever is in the first text/plain part and quit.
                }
            }
        }
    }

    /**
     * Returns the username and password given to its constructor whenever the session asks for
     * credentials; main installs it only on the --SSL path.
     */
    static class PopupAuthenticator extends Authenticator {
        String username;
        String password;

        public PopupAuthenticator(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }
}
