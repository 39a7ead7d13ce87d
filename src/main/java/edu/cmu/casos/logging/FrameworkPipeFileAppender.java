/*
 * Writes log4j events into an XML log file, one CDATA entry per event. The setters configure it
 * and must all run before activateOptions; any bad value sets isClosed, which silently disables
 * every later call. activateOptions takes the highest-priority base directory and creates the
 * file. It writes the XML header and a date element, builds one FrameworkPipeWrapperManager per
 * registered level, installs a LevelSetFilter and registers itself with FrameworkPipe. append
 * formats each event and writes it through that level's manager. close writes any text the
 * managers still hold, ends the root element and closes the writer.
 */
package edu.cmu.casos.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NoSuchElementException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class FrameworkPipeFileAppender extends AppenderSkeleton
{
  
  /**
   * Levels registered by setNewPipe; activateOptions builds one wrapper manager per entry and
   * passes the set to the LevelSetFilter.
   */
  private final HashSet<Level> levelSet = new HashSet<Level>();
  /**
   * Filled only by activateOptions. append looks up the event's level here, and close drains every
   * manager in it.
   */
  private final HashMap<Level, FrameworkPipeWrapperManager>
  levelToWrapperManager
  = new HashMap<Level, FrameworkPipeWrapperManager>();
  /**
   * Set true only as the last step of activateOptions, so a failure anywhere earlier in that
   * method leaves it false.
   */
  private boolean activated = false;
  private String fileName = null;
  /**
   * fileNameSet and charsetSet make each setter one-shot: a second call disables the appender
   * instead of replacing the value.
   */
  private boolean fileNameSet = false;
  /**
   * The same value goes to the OutputStreamWriter and to the encoding attribute of the XML
   * declaration, so the two always agree.
   */
  private String charset = "UTF-8";
  private boolean charsetSet = false;
  private SafeWriter safeWriter = null;
  /**
   * Collects the locators from the three setDirectoryPath methods; activateOptions uses only the
   * one with the highest priority.
   */
  private BaseDirLocatorGroup directoryPathGroup = new BaseDirLocatorGroup();
  // The state of the object. True => The object may not be used anymore.
  private boolean isClosed = false;
  
  /**
   * Every write passes through here, so one IOException disables the appender for good.
   */
  private void writeToFile(String string)
  {
    try
    {
      safeWriter.write(string);
    }
    catch(IOException ioExcp)
    {
      LogLogWrapper.error("An error occurred while writing to: " + fileName, ioExcp);
      // From here on append and close return at once, so the closing root tag is never written.
      isClosed = true;
    }
  }
  
  public void setFileName(String fileName)
  {
    if(isClosed)
    {
      return;
    }
    // After activation a change calls close(), which finishes the XML document. Failures before
    // activation only set the flag, because there is no writer yet.
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot change the file name after the appender has been activated." + "\n"
      + "The file name is: " + fileName
      );
      close();
      return;
    }
    if(fileNameSet)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The file name has already been set." + "\n"
      + "The file name is: " + fileName
      );
      isClosed = true;
      return;
    }
    if(fileName == null)
    {
      LogLogWrapper.error(FrameworkPipeFileAppender.class.getName() + ": "
      + "The given file name can't be null."
      );
      isClosed = true;
      return;
    }
    
    this.fileName = fileName;
    fileNameSet = true;
  }
  
  public void setCharset(String charset)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot change the charset after the appender has been activated." + "\n"
      + "The charset is: " + charset
      );
      close();
      return;
    }
    if(charsetSet)
    {
      LogLogWrapper.error(FrameworkPipeFileAppender.class.getName() + ": "
      + "The charset has already been set."
      );
      isClosed = true;
      return;
    }
    if(charset == null)
    {
      LogLogWrapper.error(FrameworkPipeFileAppender.class.getName() + ": "
      + "The given charset can't be null."
      );
      isClosed = true;
      return;
    }
    
    this.charset = charset;
    charsetSet = true;
  }
  
  public void setNewPipe(String levelName)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot set a new pipe after the appender has been activated." + "\n"
      + "The level name is: " + levelName
      );
      close();
      return;
    }
    if(levelName == null)
    {
      LogLogWrapper.error(FrameworkPipeFileAppender.class.getName() + ": "
      + "The given levelName cannot be null."
      );
      isClosed = true;
      return;
    }
    
    // toLevel returns the supplied default (null) for an unknown name: "DEBUG" gives Level.DEBUG,
    // while an unrecognised word gives null.
    Level level = Level.toLevel(levelName, null);
    if(level == null)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The given level name is not valid." + "\n"
      + "The level name is: " + levelName
      );
      isClosed = true;
      return;
    }
    
    // HashSet.add returns false for a level already present; only a warning is logged, but the
    // duplicate still disables the appender.
    if(!levelSet.add(level))
    {
      LogLogWrapper.warn(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The given level name was used more than once." + "\n"
      + "The given level name is: " + levelName
      );
      isClosed = true;
      return;
    }
  }
  
  public void setDirectoryPathProperty(String baseDirLocatorString)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot set a directory path property after the appender has been activated." + "\n"
      + "The directory path property is: " + baseDirLocatorString
      );
      close();
      return;
    }
    
    // Each of the three directory setters hands the group a different BaseDirLocator subtype built
    // from the same kind of string.
    directoryPathGroup.presentBaseDirLocator(
    new BaseDirLocatorProperty(baseDirLocatorString));
  }
  
  public void setDirectoryPathEnvironment(String baseDirLocatorString)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot set a directory path environment after the appender has been activated." + "\n"
      + "The directory path environment is: " + baseDirLocatorString
      );
      close();
      return;
    }
    
    directoryPathGroup.presentBaseDirLocator(
    new BaseDirLocatorEnvironment(baseDirLocatorString));
  }
  
  public void setDirectoryPathPlain(String baseDirLocatorString)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot set a directory path plain after the appender has been activated." + "\n"
      + "The directory path plain is: " + baseDirLocatorString
      );
      close();
      return;
    }
    
    directoryPathGroup.presentBaseDirLocator(
    new BaseDirLocatorPlain(baseDirLocatorString));
  }
  
  @Override
  public void activateOptions()
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "Cannot activate the appender after it has been activated."
      );
      close();
      return;
    }
    
    // The file name is required, while the charset may stay at its UTF-8 default.
    if(!fileNameSet)
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The options cannot be activated unless a fileName is specified."
      );
      isClosed = true;
      return;
    }
    
    BaseDirLocator baseDirLocator;
    try
    {
      // The group signals that it has no usable locator by throwing NoSuchElementException.
      baseDirLocator = directoryPathGroup.getHighestPriority();
    }
    catch(NoSuchElementException nseExcp)
    {
      LogLogWrapper.error(
      "The options cannot be activated unless a valid BaseDirLocator is specified",
      nseExcp
      );
      isClosed = true;
      return;
    }
    
    // The path is the parsed directory, a separator, then fileName: "/logs" and "run/out.xml" give
    // "/logs/run/out.xml" with '/' as the separator.
    File file = new File(
    new StringBuilder(baseDirLocator.getParsedDir())
    .append(File.separator)
    .append(fileName)
    .toString()
    );
    // Creates any missing parent directories, including ones inside fileName; the result is
    // ignored, and a failure shows up at createNewFile.
    file.getParentFile().mkdirs();
    // Trying to create the file so that it can be verified as a proper file.
    try
    {
      // createNewFile returns false without throwing when the path already exists, so the next two
      // checks decide whether an existing path is usable.
      file.createNewFile();
    }
    catch(IOException ioExcp)
    {
      LogLogWrapper.error("Could not create file: " + file.getPath(), ioExcp);
      isClosed = true;
      return;
    }
    
    // An existing directory passes createNewFile quietly, so it is caught here.
    if(file.isDirectory())
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The given file cannot specify an existing directory." + "\n"
      + "The given file is: " + file.getPath()
      );
      isClosed = true;
      return;
    }
    // Checking if we have permission to access the file.
    if(!file.canWrite())
    {
      LogLogWrapper.error(
      FrameworkPipeFileAppender.class.getName() + ": "
      + "The given file cannot be written to." + "\n"
      + "The given file is: " + file.getPath()
      );
      isClosed = true;
      return;
    }
    
    try
    {
      // FileOutputStream is opened without append, so an existing file is truncated and each
      // activation starts a new document. The BufferedWriter holds data until flush or close.
      safeWriter = new SafeWriter(
      new BufferedWriter(
      new OutputStreamWriter(
      new FileOutputStream(file),
      charset
      )
      )
      );
    }
    catch(FileNotFoundException fnfExcp)
    {
      LogLogWrapper.error("File could not be found: " + file.getPath(), fnfExcp);
      isClosed = true;
      return;
    }
    catch(UnsupportedEncodingException ueExcp)
    {
      LogLogWrapper.error(
      "The provided charset was invalid: " + charset,
      ueExcp
      );
      isClosed = true;
      return;
    }
    
    // Header order: XML declaration, DOCTYPE, opening root tag, then the date element. close
    // writes the matching end tag.
    writeToFile(
    "<?xml version=\"1.0\" encoding=\"" + charset + "\" standalone=\"no\"?>\n"
    );
    writeToFile("<!DOCTYPE LogFileRoot SYSTEM \"logFile.dtd\">\n");
    writeToFile("<LogFileRoot>\n");
    
    // Refreshed before the getters below are read.
    CalendarManager.updateTimeInfo();
    writeToFile(
    new StringBuilder()
    .append("<LogFileDate year=\"")
    .append(CalendarManager.getYear())
    .append("\" month=\"")
    .append(CalendarManager.getMonth())
    .append("\" day=\"")
    .append(CalendarManager.getDayOfMonth())
    .append("\" hour=\"")
    .append(CalendarManager.getHour())
    .append("\" minute=\"")
    .append(CalendarManager.getMinute())
    .append("\" second=\"")
    .append(CalendarManager.getSecond())
    .append("\" ampm=\"")
    .append(CalendarManager.getAMPM())
    .append("\"/>\n")
    .toString()
    );
                  
    // Each level gets its own manager, and so its own queue of pending text, keeping the output of
    // different levels apart.
    for(Level level : levelSet)
    {
      levelToWrapperManager.put(
      level,
      new FrameworkPipeWrapperManager(FrameworkPipe.getPipe(level))
      );
    }
    
    // The filter and the pipe registration come last, so a failed activation never registers a
    // half-built appender.
    addFilter(new LevelSetFilter(levelSet, false));
    FrameworkPipe.addAppender(this);
    activated = true;
  }
  
  protected void append(LoggingEvent loggingEvent)
  {
    if(isClosed)
    {
      return;
    }
    
    // requiresLayout returns true, so a layout is expected to be set by the time events arrive.
    String messageString = super.layout.format(loggingEvent);
    
    FrameworkPipeWrapperManager frameworkPipeWrapperManager
    = levelToWrapperManager.get(loggingEvent.getLevel());
    
    // The manager queues the text and wraps only what its queue releases as lines; text it keeps
    // back is written later by close.
    messageString = frameworkPipeWrapperManager.wrapCData(messageString);
    
    writeToFile(messageString);
  }
  
  public void close()
  {
    if(isClosed)
    {
      return;
    }
    
    // Any text still queued in a manager is wrapped and written before the root element is closed.
    Collection<FrameworkPipeWrapperManager> frameworkPipeWrapperManagerCollection
    = levelToWrapperManager.values();
    
    for(
      FrameworkPipeWrapperManager frameworkPipeWrapperManager :
      frameworkPipeWrapperManagerCollection
      )
    {
      String flushedString = frameworkPipeWrapperManager.flushWrapCData();
      if(flushedString != null) // There may not be an extra flushed string.
      {
        writeToFile(flushedString);
      }
    }
    
    // Written after all pending entries so the root element encloses every one of them.
    writeToFile("</LogFileRoot>");
    
    try
    {
      // The flush pushes the BufferedWriter's contents to disk before the stream is closed.
      safeWriter.flush();
    }
    catch(IOException ioExcp)
    {
      LogLogWrapper.error("Could not flush to file: " + fileName, ioExcp);
      isClosed = true;
      return;
    }
    try
    {
      safeWriter.close();
    }
    catch(IOException ioExcp)
    {
      LogLogWrapper.error("Could not flush file: " + fileName, ioExcp);
      isClosed = true;
      return;
    }
    
    isClosed = true;
  }
  
  /**
   * log4j configurators use this to attach a layout, which append needs.
   */
  public boolean requiresLayout()
  {
    return true;
  }
}
