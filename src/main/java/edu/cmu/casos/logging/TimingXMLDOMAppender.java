package edu.cmu.casos.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The purpose of this class is to provide a means of logging to an XML file the
 * timing information related to a program. Each time a <code>LogEvent</code> is
 * sent to this class, this class will attempt to write the the timing
 * information to the corresponding XML file.
 * <p>
 * In order to use this model effectively, the following are true:
 * <ul>
 * <li>The <code>Layout</code> for the <code>Appender</code> is irrelevant.
 * <li>The <code>Level</code> for the <code>Appender</code> can be almost
 * anything.
 * <li>The <code>Message</code> for each <code>LogEvent</code> must be either an
 * instance of the class <code>TimingXMLInfo</code> or <code>TimingStringInfo</code>
 * <li>The XML file will be overwritten if it currently already exists on the
 * file system.
 * <li>This Appender <em>must be</em> an instance of
 * <code>TimingXMLDOMAppender</code> in order for the objects to end up in the
 * XML file.
 * <li>The <code>encoding</code> for each XML file will be "UTF-8", and the
 * file's corresponding <code>DOCTYPE declaration</code> will be "timing.dtd".
 * </ul>
 * </p>
 * <p>
 * Note the porosity of the {@link #activateOptions()} method. If this method
 * deems that the options are invalid, then it will fail fast (in theory) by
 * writing to the log4j log (using {@link LogLogWrapper} that the appender
 * has not been closed, and then proceeding to close the appender. In order to
 * see the message written out to the log4j log use the parameter
 * "log4j.debug=true" when using the log4j API.
 * </p>
 * <p>
 * If this appender is disabled, then for the time being it will still accept
 * logging events; however the events will be ignored. Any events that are
 * ignored will not have the side-effect of opening the appender's file.
 * Also, if the appender is disabled the {@link #activateOptions()} method
 * will still do its checking.
 * <\p>
 * @see edu.cmu.casos.logging.TimingXMLInfo
 * @see edu.cmu.casos.logging.TimingStringInfo
 * @see edu.cmu.casos.logging.TimingInfo
 */
public class TimingXMLDOMAppender extends AppenderSkeleton {

   /**
    * This is the document that is being written to with the timing information.
    */
   private Document document = null;

   /**
    * This is the name of the XML file that the document is being written
    * to.
    */
   private String fileName = null;

   /**
    * This object provides a means of determine the path for the directory
    * that is to be used when writing the document to the file specified by
    * {@link #fileName}.
    */
   private BaseDirLocatorGroup directoryPathGroup = new BaseDirLocatorGroup();

   /**
    * This flag marks whether this appender is enabled. If this is false,
    * then the appender, upon being opened, will not do any more writing.
    * After being closed, it will no longer write to the file.
    */
   private boolean enabled = true;

   /**
    * This flag marks whether the value of {@link #enabled} has been set
    * or not. The enabled option cannot be changed.
    */
   private boolean enabledSet = false;

   /**
    * This flag marks whether this appender has already been activated.
    */
   private boolean activated = false;

   /**
    * This flag marks whether the name of the file that the appender is
    * writing to has been set.
    */
   private boolean fileNameSet = false;

   /**
    * This is the file that this appender is writing to.
    */
   private File file = null;

   /**
    * This flag marks whether this appender is closed or not.
    */
   private boolean isClosed = false;

   /**
    * <p>Since the appender will perform it's setup operations within the
    * method {@link #activateOptions()}, this setter cannot be used after
    * that appender has been activated. This setter will only work between
    * the constructor and the call to {@link #activateOptions()}.</p>
    * <p>Note that this operation may cause a problem since log4j requires
    * that all setters be available since properties are used to configure
    * the options. In infallible code this wouldn't be needed.</p>
    * @param   fileName   The string that is used to specify the name of the
    * file that this appender will be writing the timing info to.
    */
   public void setFileName(final String fileName) {
      // A closed appender ignores every later setter silently, so one bad option disables the
      // whole appender for good.
      if (this.isClosed) {
         return;
      }
      // Changing the file after activation closes the appender, which writes out whatever document
      // has been built so far.
      if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot change the file name after the " +
                             "appender has been activated.\n" +
                             "The file name is: " + fileName);
         this.close();
         return;
      } else if (this.fileNameSet) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The fileName has already been set.\n" +
                             "The file name is: " + fileName);
         this.isClosed = true;
         return;
      } else if (fileName == null) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The given fileName can't be null.");
         this.isClosed = true;
         return;
      }
      // Only the first non-null name is kept; fileNameSet is what activateOptions checks, not
      // fileName itself.
      this.fileName = fileName;
      this.fileNameSet = true;
   }

   /**
    * Sets the property of the directory path configuration for the appender.
    * @param   baseDirLocatorString   The string that is used to specify the
    * dir path property.
    */
   public void setDirectoryPathProperty(final String baseDirLocatorString) {
      if (this.isClosed) {
         return;
      }
      if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot change the directory path property " +
                             "after the appender has been activated.\n" +
                             "The directory path property is: " + baseDirLocatorString);
         this.close();
         return;
      } else {
         // Each call adds another locator to the group; which one wins is decided later by
         // getHighestPriority in activateOptions.
         this.directoryPathGroup.presentBaseDirLocator(
                     new BaseDirLocatorProperty(baseDirLocatorString));
      }
   }

   /**
    * Sets the environment of the directory path configuration for the appender.
    * @param   baseDirLocatorString   The string that is used to specify the
    * dir path environment.
    */
   public void setDirectoryPathEnvironment(final String baseDirLocatorString) {
      if (this.isClosed) {
         return;
      }
      if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot change the directory path environment " +
                             "after the appender has been activated.\n" +
                             "The directory path environment is: " + baseDirLocatorString);
         this.close();
         return;
      } else {
         this.directoryPathGroup.presentBaseDirLocator(
                     new BaseDirLocatorEnvironment(baseDirLocatorString));
      }
   }

   /**
    * Sets a plain string of the directory path configuration for the appender.
    * @param   baseDirLocatorString   The string that is used to specify the
    * dir path plain.
    */
   public void setDirectoryPathPlain(final String baseDirLocatorString) {
      if (this.isClosed) {
         return;
      }
      if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot change directory path plain after " +
                             "the appender has been activated.\n" +
                             "The directory path plain is: " + baseDirLocatorString);
         this.close();
         return;
      } else {
         this.directoryPathGroup.presentBaseDirLocator(
                     new BaseDirLocatorPlain(baseDirLocatorString));
      }
   }

   /**
    * Sets the enabled state of the appender.
    * @param   enabled   Whether the appender is enabled or disabled.
    */
   public void setEnabled(final boolean enabled) {
      if (this.isClosed) {
         return;
      } else if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot change the enabled state after the " +
                             "appender has been activated.\n" +
                             "The enabled setting is: " + enabled);
         this.close();
         return;
      } else if (this.enabledSet) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The enabled option has already been set.\n" +
                             "The enabled setting is: " + enabled);
         this.isClosed = true;
         return;
      }
      this.enabled = enabled;
      this.enabledSet = true;
   }

   /**
    * Note that the porosity of this method. If this method deems that the
    * options are invalid, then it will fail fast (in theory) by writing to
    * the log4j log that the appender has not been closed, and then proceeding
    * to close the appender. In order to see the message written out to the
    * log4j log use the parameter "log4j.debug=true" when using the log4j API.
    * @see org.apache.log4j.spi.OptionHandler#activateOptions()
    */
   public void activateOptions() {
      // Every failure below sets isClosed directly instead of calling close(), so nothing is
      // written to disk when activation fails.
      if (this.isClosed) {
         return;
      } else if (this.activated) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": Cannot activate the " +
                             "appender after the appender has been activated.");
         this.close();
         return;
      } else if (!this.fileNameSet) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The options cannot be activated unless a " +
                             "fileName is specified.");
         this.isClosed = true;
         return;
      }
      // Throws NoSuchElementException when no directory setter was called, so at least one of the
      // three locator setters is required.
      BaseDirLocator baseDirLocator;
      try {
         baseDirLocator = this.directoryPathGroup.getHighestPriority();
      } catch (NoSuchElementException e) {
         LogLogWrapper.error("The options cannot be activated unless a " +
                             "valid BaseDirLocator is specified", e);
         this.isClosed = true;
         return;
      }
      // For example, a parsed dir of "logs" and a file name of "run.xml" gives "logs" + separator
      // + "run.xml".
      this.file = new File(new StringBuilder(baseDirLocator.getParsedDir()).
                        append(File.separator).append(this.fileName).toString());
      // Creates missing parent directories; the result is not checked, and a failure shows up as
      // an IOException from createNewFile.
      file.getParentFile().mkdirs();
      try {
         // Creating the file now lets the directory and write checks below run on a real path; an
         // existing file is left in place here and is only overwritten in close().
         file.createNewFile();
      } catch (IOException e) {
         LogLogWrapper.error("Could not create the file: " + this.file.getPath(), e);
         this.isClosed = true;
         return;
      }
      // These checks run even when disabled, so a bad path is still reported although nothing
      // would be written.
      if (this.file.isDirectory()) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The given file cannot specify an existing " +
                             "directory.\n" +
                             "The given file is: " + this.file.getPath());
         this.isClosed = true;
         return;
      } else if (!this.file.canWrite()) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The given file cannot be written to.\n" +
                             "The given file is: " + this.file.getPath());
         this.isClosed = true;
         return;
      }
      // A disabled appender stops here with activated still false and document still null; append
      // and close both return before touching the document.
      if (!enabled) {
         return;
      }
      DocumentBuilderFactory documentBuilderFactory =
                                    DocumentBuilderFactory.newInstance();
      DocumentBuilder documentBuilder = null;
      try {
         documentBuilder = documentBuilderFactory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
         LogLogWrapper.error("Could not create a XML documentBuilder for " +
                             "the file: " + this.file.getPath(), e);
         this.isClosed = true;
         return;
      }
      // The document starts with TimingRoot holding one TimingDate stamped at activation; every
      // appended event adds a TimingGroup after it.
      this.document = documentBuilder.newDocument();
      Element timingRoot = document.createElement("TimingRoot");
      document.appendChild(timingRoot);
      Element timingDate = document.createElement("TimingDate");
      // The time is refreshed before the getters are read, so all seven attributes come from the
      // same moment.
      CalendarManager.updateTimeInfo();
      timingDate.setAttribute("month", CalendarManager.getMonth());
      timingDate.setAttribute("day", CalendarManager.getDayOfMonth());
      timingDate.setAttribute("year", CalendarManager.getYear());
      timingDate.setAttribute("second", CalendarManager.getSecond());
      timingDate.setAttribute("minute", CalendarManager.getMinute());
      timingDate.setAttribute("hour", CalendarManager.getHour());
      timingDate.setAttribute("ampm", CalendarManager.getAMPM());
      timingRoot.appendChild(timingDate);
      // Set only after the document exists, so append on an enabled appender can rely on document
      // being non-null.
      this.activated = true;
      return;
   }

   /**
    * @see org.apache.log4j.AppenderSkeleton#append(LoggingEvent)
    */
   protected void append(final LoggingEvent loggingEvent) {
      if (this.isClosed) {
         return;
      }
      Object message = loggingEvent.getMessage();
      // A message of the wrong type closes the appender without saving, so everything logged so
      // far is lost.
      if (!(message instanceof TimingXMLInfo) &&
          !(message instanceof TimingStringInfo)) {
         LogLogWrapper.error(TimingXMLDOMAppender.class.getName() +
                             ": The message object for this appender class must be " +
                             "either a " + TimingXMLInfo.class.getName() +
                             " object or a " + TimingStringInfo.class.getName() + " object.");
         this.isClosed = true;
         return;
      } else if (!this.enabled) {
         return;
      }
      Element timingGroup = document.createElement("TimingGroup");
      document.getDocumentElement().appendChild(timingGroup);
      Element timingMessageContainer = document.createElement("TimingMessageContainer");
      timingGroup.appendChild(timingMessageContainer);
      TimingInfo timingInfo = null;
      if (message instanceof TimingXMLInfo) {
         timingInfo = (TimingInfo) message;
         TimingXMLInfo timingXMLInfo = (TimingXMLInfo) timingInfo;
         // The node belongs to another document and must be imported, deep, before it can be
         // appended here.
         Node arbitraryNode = document.importNode(timingXMLInfo.getNode(), true);
         timingMessageContainer.appendChild(arbitraryNode);
      } else if (message instanceof TimingStringInfo) {
         timingInfo = (TimingInfo) message;
         TimingStringInfo timingStringInfo = (TimingStringInfo) timingInfo;
         // Text goes in as CDATA so characters such as "<" are kept literally rather than parsed
         // as markup.
         timingMessageContainer.appendChild(document.createCDATASection(timingStringInfo.getString()));
      }
      // Each group holds the message container first and then the duration, for example
      // milliseconds="250".
      Element timingDuration = document.createElement("TimingDuration");
      timingDuration.setAttribute("milliseconds", Long.toString(timingInfo.getMilliseconds()));
      timingGroup.appendChild(timingDuration);
      return;
   }

   /**
    * @see org.apache.log4j.Appender#close()
    */
   public void close() {
      if (this.isClosed) {
         return;
      } else if (!enabled) {
         return;
      }
      PrintWriter timingWriter = null;
      try {
         // The whole file is rewritten from the in-memory document only at close, so events reach
         // disk only if close() runs.
         timingWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.file), "UTF-8"));
      } catch (IOException e) {
         LogLogWrapper.error("Could not write to the file: " + this.file.getPath(), e);
         this.isClosed = true;
         return;
      }
      DOMSource domSource = new DOMSource(document);
      StreamResult streamResult = new StreamResult(timingWriter);
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = null;
      try {
         transformer = transformerFactory.newTransformer();
      } catch (TransformerConfigurationException e) {
         LogLogWrapper.error("Could not write to the file: " + this.file.getPath(), e);
         timingWriter.close();
         this.isClosed = true;
         return;
      }
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // The DOCTYPE names timing.dtd as its system id; the DTD itself is not written.
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "timing.dtd");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      try {
         transformer.transform(domSource, streamResult);
      } catch (TransformerException e) {
         LogLogWrapper.error("Could not write to the file: " + this.file.getPath(), e);
         this.isClosed = true;
         return;
      } finally {
         timingWriter.close();
      }
      this.isClosed = true;
   }

   /**
    * @see org.apache.log4j.Appender#requiresLayout()
    */
   public boolean requiresLayout() {
      // The layout is never used, because each event's message object is written straight into the
      // document.
      return false;
   }
}
