package edu.cmu.casos.automap;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.poi.hwpf.extractor.WordExtractor;

import websphinx.Crawler;
import websphinx.Link;
import websphinx.Page;

/**
 * Crawler that stores each visited page as plain text, named by the MD5 of the extracted text. It
 * also appends a URL-to-name line to the Index file in the output directory.
 */
public class WebCrawler extends Crawler {

  /**
	 * String with the directory, where
   * the crawled files wil be stored.
   * If the string does not end with '/'
   * the character will be appended
   */
  private String outputDir;

  /**
	 * This variable indicates whether standard HTML/XML
   * reference characters should be removed from
   * the crawled pages.
   */
  private boolean removeRefCh;

  /**
	 * This variable indicates how long the
   * program is supposed to wait between opening
   * two pages. The value is given in milliseconds.
   *
   * 0 means the pages will be opened as fast as
   * the machine and the network connection can handle.
   */


  private int wait;

  /**
	 * This variable indicates whether the system will
   * wait the same interval between opening two pages
   * or not.
   */
  private boolean randomWait;
  /**
   * Only used to jitter the pause between pages when randomWait is set.
   */
  private Random rnd = new Random();

  /**
	 * web quota
   * in bytes
   * 0 - unlimited
   */
  private long quota;

  /**
	 * This variable indicates whether the system will
   * fetch PDF and DOC documents.
   */
  private boolean fetchDocuments;

  /**
	 * downloaded web size
   * in bytes
   */
  private long downloaded;

  private static final String newline =
          System.getProperty("line.separator");
  /**
   * A single index file shared by all visits. It is opened in append mode, so earlier runs'
   * entries are kept.
   */
  private static final String indexFile = "Index";

  /**
	 * Constructor. Pages are saved to the "output" directory
   * and standard HTML/XML references are removed.
   */
  public WebCrawler() throws IOException {
    this("output", true);
  }

  /**
	 * Constructor.
   * @param aOutputDir - string with the directory, where
   * the crawled pages wil be saved. If the string does not end with '/'
   * the character will be appended
   */
  public WebCrawler(String aOutputDir) throws IOException {
    this(aOutputDir, true);
  }

  /**
	 * Constructor.
   * @param aRemoveRefCh - boolean value, which indicates whether
   * standard HTML/XML references should be removed from
   * the crawled pages.
   */
  public WebCrawler(boolean aRemoveRefCh) throws IOException {
    this("output", aRemoveRefCh);
  }

  /**
	 * Constructor.
   * @param aOutputDir - string with the directory, where
   * the crawled pages wil be saved. If the string does not end with '/'
   * the character will be appended
   * @param aRemoveRefCh - boolean value, which indicates whether
   * standard HTML/XML references should be removed from
   * the crawled pages.
   */
  public WebCrawler(String aOutputDir, boolean aRemoveRefCh)
          throws IOException {
    this(aOutputDir, aRemoveRefCh, 0, false, 0, false);
  }

  /**
	 * Constructor.
   * @param aOutputDir - string with the directory, where
   * the crawled pages wil be saved. If the string does not end with '/'
   * the character will be appended
   * @param aRemoveRefCh - boolean value, which indicates whether
   * standard HTML/XML references should be removed from
   * the crawled pages.
   * @param aWait - value, which indicates for how long the
   * system should sleep between opening two pages. The value
   * is given in seconds!
   * @param aRandomWait - value, which indicates whether to wait
   * the same interval or vary it.
   */
  public WebCrawler(String aOutputDir, boolean aRemoveRefCh,
          int aWait, boolean aRandomWait, long aQuota, boolean aFetchDocuments)
          throws IOException {
    // The separator is appended so file names can be concatenated directly onto outputDir.
    if (aOutputDir.endsWith(File.separator)) {
      outputDir = aOutputDir;
    } else {
      outputDir = aOutputDir + File.separator;
    }
    removeRefCh = aRemoveRefCh;
    // An existing regular file with this name is rejected. Otherwise mkdir creates only the last
    // path component.
    File output = new File(outputDir);
    if (output.exists()) {
      if (!output.isDirectory()) { // this is a regular file, not directory
        throw new IOException(outputDir + " is not a directory.");
      }
    } else {
      output.mkdir();
    }
    // aWait is in seconds and stored as milliseconds, e.g. 3 becomes 3000. Values above 2147483
    // overflow int.
    wait = aWait * 1000; // the value is waited in milliseconds
    randomWait = aRandomWait;
    // 0 disables the quota check in visit.
    quota = aQuota;
    fetchDocuments = aFetchDocuments;

    downloaded = 0;
  }

  /**
	 * If we want to, we can check ahead of time
   * whether we want to visit a link.
   */
  public boolean shouldVisit(Link l) {
    // Every link is accepted; no URL filtering happens here.
    return true;
  }

  /**
	 * Visit the web page, transform it to plain text
   * and store it to a new file.
   */
  public void visit(Page p) {
    try {
      // Text goes into memory through a digest stream, so its MD5 is known before a file name is
      // chosen.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DigestOutputStream dos = null;
      try {
        dos = new DigestOutputStream(baos,
                MessageDigest.getInstance("MD5"));
      }
      catch (NoSuchAlgorithmException nsae) {
        Debug.exceptHandler(nsae, "WebCrawler");
      }
      // startsWith lets types with parameters, such as a charset suffix, still match.
      String contentType = p.getContentType();
      if (contentType.startsWith("text/html")) {
        PageTransformer tr = new PageTransformer(dos);
        tr.writePage(p);
        tr.close();
      }
      else if (contentType.startsWith("text/plain")) {
        dos.write(p.getContentBytes());
      }
      else {
        // This return also skips discardContent and the wait at the end of visit.
        if (!fetchDocuments) { // skip .doc and .pdf file
          return;
        }
        if (contentType.startsWith("application/msword")) {
          WordExtractor wx =
                  new WordExtractor(new ByteArrayInputStream(
                  p.getContentBytes()));
          dos.write(wx.getText().getBytes());
        }
        else if (contentType.startsWith("application/pdf")) {
          try {
            PdfReader reader =
                    new PdfReader(new ByteArrayInputStream(
                    p.getContentBytes()));
            PdfTextExtractor  extractor = new PdfTextExtractor(reader);
            // PDF pages are numbered from 1. Each page's text is followed by a newline.
            for (int pg = 1; pg <= reader.getNumberOfPages(); ++pg){
              String text = extractor.getTextFromPage(pg);
              dos.write(text.getBytes());
              dos.write((int)'\n');
            }
            reader.close();
            reader.close();
          }
          catch (Exception e) {
          }
        }
      }
      // The digest covers exactly the bytes written to baos, so identical extracted text gives an
      // identical base name.
      byte[] md5Digest = dos.getMessageDigest().digest();
      // Signum 1 makes the digest non-negative. Base 36 gives a short name, without leading zeros.
      String fileName = new BigInteger(1, md5Digest).
              toString(Character.MAX_RADIX);
      int suf = 1;
      String newFilePath = outputDir + fileName + ".txt";
      File newFile = new File(newFilePath);
      // we need to synchronize the writing of the file,
      // else we can inadvertently produce two files
      // with different names but same content

      synchronized (this) {
        int contentLength = p.getContentBytes().length;
        // Raw page bytes are counted, not extracted text. They are added before the check, so the
        // page that crosses the quota is counted but not saved, and the method returns before
        // discardContent and the wait.
        downloaded += contentLength; // save the size of crawled page
        if (quota > 0 && downloaded > quota) { // close only if quota active
          stop();   // stop crawling
          return;
        }
        // Names are taken as abc.txt, then abc_2.txt, abc_3.txt. Repeated content is saved again
        // under a suffixed name rather than skipped.
        while (newFile.exists()) {
          suf++;
          newFilePath = outputDir + fileName + '_' + suf + ".txt";
          newFile = new File(newFilePath);
        }
        BufferedWriter bw =
                new BufferedWriter(new FileWriter(newFile));
        // toString decodes with the platform default charset.
        bw.write(baos.toString());
        bw.close();
        dos.close();

        // write index
        BufferedWriter indexWriter =
                new BufferedWriter(new FileWriter(outputDir + indexFile, true));
        // Index line format: URL, tab, base name without .txt, plus _suf when a suffix was used.
        indexWriter.write(p.getURL() + "\t" + fileName);
        if (suf > 1) {
          indexWriter.write("_" + suf);
        }
        indexWriter.newLine();
        indexWriter.close();

        // remove HTML/XML references
        if (removeRefCh) {
          // Entities are removed by rereading the saved file and rewriting it. For example,
          // "&amp;" and "&#160;" each become one space, and line breaks become the platform
          // separator.
          BufferedReader br =
                  new BufferedReader(new FileReader(newFilePath));
          String line;
          String content = "";
          while ((line = br.readLine()) != null) {
            content += line.replaceAll("&#?\\w+;", " ")
                    + newline;
          }
          br.close();
          BufferedWriter bw2 = new BufferedWriter(new FileWriter(newFilePath));
          bw2.write(content);
          bw2.close();
        }
      }
    }
    catch (java.io.IOException ioe) {
      Debug.exceptHandler(ioe, "WebCrawler");
    }
    // release the memory resources occupied
    // by the page's content
    p.discardContent();
    // Only visits that reach this point pause. With randomWait the pause is 0.5 to under 1.5 times
    // wait, e.g. 2000 ms gives 1000 to 2999 ms.
    if (wait > 0) {
      int interval;
      if(randomWait) {
        interval = (int)(wait * (rnd.nextDouble() + 0.5));
      }
      else {
        interval = wait;
      }
      try {
        // An interrupt only shortens this pause; crawling continues.
        Thread.sleep(interval);
      }
      catch (InterruptedException ie) {
      }
    }
  }
}
