/*
 * A content-based MIME detector for mime-util. When the class loads it reads every Type record
 * from the database, keeps only those based on "contents" as compiled regex alternatives, and
 * fills LocalDataManager.TypeNameMap for all types. File names, files and URLs are each opened as
 * buffered streams. The stream method reads at most the first 512 bytes, rewinds the stream, and
 * passes those bytes to the byte-array method. That method returns the set of every MIME type
 * whose patterns match.
 */
package edu.cmu.casos.sorascs.services.data.detector;

import edu.cmu.casos.sorascs.services.data.LocalDataManager;
import edu.cmu.casos.sorascs.services.data.types.Type;

import eu.medsea.mimeutil.MimeException;
import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;
import eu.medsea.mimeutil.detector.MimeDetector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SORASCSTextDiscrimatorDetector extends MimeDetector {

    /**
     * One compiled alternative of a type's pattern; every alternative of a type gets that type's
     * contains and byLine flags, and matching reads the flags only from the first alternative.
     */
    private static class Matcher {

        boolean contains;

        boolean byLine;

        Pattern pattern;

        Matcher(Pattern p, boolean c, boolean b) {
            this.pattern = p;
            this.contains = c;
            this.byLine = b;
        }
    }

    static class MimePattern {

        MimeType mt;

        Matcher[] pattern;
    }

    /**
     * Filled once by the static block below and only read afterwards; types are tried in the order
     * the query returned them.
     */
    private static final List<MimePattern> PATTERNS = new LinkedList<>();


    static {
        // Runs at class load, so the session factory must already be usable; the transaction is
        // committed and the session closed before any pattern is compiled.
        Session session = LocalDataManager.getSessionFactory().openSession();
        Transaction t = session.beginTransaction();

        Query q = session.createQuery("FROM Type");
        List<Type> results = q.list();
        t.commit();
        session.close();

        for (Type type : results) {
            if ("contents".equalsIgnoreCase(type.getBasedOn())) {

                MimePattern p = new MimePattern();

                // Splits on the word "or" standing alone, and each piece becomes one alternative
                // regex.
                String[] patterns = type.getPattern().split("\\bor\\b");

                p= new MimePattern();

                p.mt = new MimeType(type.getMimeType());
                p.pattern = new Matcher[patterns.length];
                for (int i = 0; i < patterns.length; i++) {
                    String pat = patterns[i].trim();
                    p.pattern[i] = new Matcher(Pattern.compile(pat), type.isContains(), type.isByLine());
                }
                PATTERNS.add(p);

            }

            // Done for every type, including ones whose patterns are not content-based.
            LocalDataManager.TypeNameMap.put(type.getMimeType(), type.getName());

        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    protected Collection getMimeTypesFileName(String fileName) throws UnsupportedOperationException {
        return getMimeTypesFile(new File(fileName));
    }

    protected Collection getMimeTypesFile(File file) throws UnsupportedOperationException {
        InputStream in = null;
        try {
            // A missing file becomes UnsupportedOperationException, any other failure is wrapped
            // in MimeException, and the stream is closed in every case.
            return getMimeTypesInputStream(in = new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            throw new UnsupportedOperationException(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new MimeException(e);
        } finally {
            closeStream(in);
        }
    }

    protected Collection getMimeTypesURL(URL url) throws UnsupportedOperationException {
        InputStream in = null;
        try {
            return getMimeTypesInputStream(in = new BufferedInputStream(MimeUtil.getInputStreamForURL(url)));
        } catch (Exception e) {
            throw new MimeException(e);
        } finally {
            closeStream(in);
        }
    }

    protected Collection getMimeTypesInputStream(InputStream in) throws UnsupportedOperationException {
        int bytesToRead = 512;

        // The mark lets the reset below put the stream back to its start after reading, so callers
        // can read the same bytes again; this needs a stream that supports mark, which the
        // buffered wrappers above provide.
        in.mark(bytesToRead);

        try {
            try {
                byte content[] = new byte[bytesToRead];
                int offset = 0;
                // A read may return fewer bytes than asked for, so this loops until 512 bytes are
                // read or the stream ends; for a 300-byte file, offset becomes 300 and the next
                // read returns -1.
                for (int bytesRead, offsetRead = offset,
                     restBytesToRead = bytesToRead; restBytesToRead > 0; restBytesToRead -= bytesRead) {

                    bytesRead = in.read(content, offsetRead, restBytesToRead);
                    if (bytesRead < 0) {
                        break; // EOS
                    }
                    offsetRead += bytesRead;
                    offset = offsetRead;
                }
                // On a short stream only the bytes actually read are matched.
                return getMimeTypesByteArray(Arrays.copyOf(content, offset));

            } finally {
                in.reset();
            }
        }
        catch(IOException e) {
            throw new UnsupportedOperationException(e.getLocalizedMessage());
        }
    }

    protected Collection getMimeTypesByteArray(byte[] data) throws UnsupportedOperationException {
        // Decoded with the platform default charset.
        String buffer = new String(data);

        Collection<MimeType> mimeTypes = new HashSet<>();

        for (MimePattern entry : PATTERNS) {
            Matcher[] m = entry.pattern;
            boolean matches = false;
            // The first alternative's flags choose one of four modes: contains per line, contains
            // over the whole buffer, full match of every line, or full match of the whole buffer.
            if (m[0].contains) {
                if (m[0].byLine) {
                    // The contains-by-line case splits on CRLF, LF or CR line endings, and one line
                    // matching any alternative with find() is enough.
                    String[] lines = buffer.split("\\r?\\n|\\r");

                    for (int i = 0; i < lines.length && !matches; i++) {
                        for (Matcher matcher : m) {
                            matches |= matcher.pattern.matcher(lines[i]).find();
                        }
                    }
                } else {
                    for (Matcher matcher : m) {
                        matches |= matcher.pattern.matcher(buffer).find();
                    }
                }

            } else if (m[0].byLine) {
                // Starts true and is cleared as soon as one checked line fully matches no
                // alternative; an empty buffer therefore counts as a match.
                matches = true;

                // The limit of -1 keeps trailing empty pieces. The loop never checks the last
                // piece, which has no line ending after it: "a\nb" splits to ["a","b"] and only
                // "a" is tested. CRLF leaves an empty piece between CR and LF, and the empty-line
                // skip below passes over it.
                String[] lines = buffer.split("[\\r\\n]", -1);

                for (int i = 0; i < (lines.length - 1) && matches; i++) {
                    String line = lines[i];

                    if ("".equals(lines[i])) {
                        continue;
                    }

                    boolean matchOr = false;
                    for (Matcher matcher : m) {
                        matchOr |= matcher.pattern.matcher(lines[i]).matches();
                    }
                    matches &= matchOr;
                }
            } else {

                // Without contains or byLine, the whole buffer must fully match an alternative.
                for (Matcher matcher : m) {
                    matches |= matcher.pattern.matcher(buffer).matches();
                }
            }
            if (matches) {
                mimeTypes.add(entry.mt);
            }
        }
        return mimeTypes;
    }
}
