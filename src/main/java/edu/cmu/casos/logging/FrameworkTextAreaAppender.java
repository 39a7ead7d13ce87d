/*
 * A log4j appender that shows formatted events in a JTextArea. The constructor stores the area,
 * and setNewPipe registers levels before activation. activateOptions wraps the area in a
 * SafeOutputStream, installs a LevelSetFilter over the levels and registers with FrameworkPipe.
 * append writes straight into the area and scrolls to the end, and close closes the stream. Any
 * configuration error sets isClosed, after which every method returns at once.
 */
package edu.cmu.casos.logging;

import java.io.IOException;
import java.util.HashSet;

import javax.swing.JTextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class FrameworkTextAreaAppender extends AppenderSkeleton
{
  
  /**
   * Levels added by setNewPipe; the set is read once, when activateOptions builds the
   * LevelSetFilter.
   */
  private final HashSet<Level> levelSet = new HashSet<Level>();
  private JTextArea textArea = null;
  private boolean textAreaSet = false;
  private SafeOutputStream textAreaOutputStream = null;
  /**
   * Set true at the end of activateOptions; once true, setNewPipe and a second activation fall
   * through to close().
   */
  private boolean activated = false;
  private boolean isClosed = false;
  
  private void setTextArea(JTextArea textArea)
  {
    if(isClosed)
    {
      return;
    }
    if(activated)
    {
      LogLogWrapper.error(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "Cannot change the textArea after the appender has been activated."
      );
      close();
      return;
    }
    if(textAreaSet)
    {
      LogLogWrapper.error(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "The textArea has already been set.\n"
      );
      isClosed = true;
      return;
    }
    if(textArea == null)
    {
      LogLogWrapper.error(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "The given textArea can't be null."
      );
      isClosed = true;
      return;
    }
    
    // Reached only from the constructor, so the area is fixed for the appender's lifetime.
    this.textArea = textArea;
  }
  
  
  public FrameworkTextAreaAppender(JTextArea textArea)
  {
    setTextArea(textArea);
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
      FrameworkTextAreaAppender.class.getName() + ": "
      + "Cannot set a new pipe after the appender has been activated." + "\n"
      + "The level name is: " + levelName
      );
      close();
      return;
    }
    if(levelName == null)
    {
      LogLogWrapper.error(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "The given levelName cannot be null."
      );
      isClosed = true;
      return;
    }
    
    // An unknown name makes toLevel return the supplied default, null, which disables the
    // appender.
    Level level = Level.toLevel(levelName, null);
    if(level == null)
    {
      LogLogWrapper.error(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "The given level name is not valid." + "\n"
      + "The level name is: " + levelName
      );
      isClosed = true;
      return;
    }
    
    // A repeated level disables the appender although it is reported only as a warning.
    if(!levelSet.add(level))
    {
      LogLogWrapper.warn(
      FrameworkTextAreaAppender.class.getName() + ": "
      + "The given level name was used more than once." + "\n"
      + "The given level name is: " + levelName
      );
      isClosed = true;
      return;
    }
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
      FrameworkTextAreaAppender.class.getName() + ": "
      + "Cannot activate the appender after it has been activated."
      );
      close();
      return;
    }
    
    // This stream is used only by close; append writes to textArea directly.
    textAreaOutputStream = new SafeOutputStream(new JTextAreaOutputStream(textArea));
    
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
    
    String messageString = super.layout.format(loggingEvent);
    
    textArea.append(messageString);
    // Moving the caret to the document length keeps the newest text in view.
    textArea.setCaretPosition(textArea.getDocument().getLength());
  }
  
  public void close()
  {
    if(isClosed)
    {
      return;
    }
    
    try
    {
      // textAreaOutputStream is assigned only in activateOptions.
      textAreaOutputStream.close();
    }
    catch(IOException ioExcp)
    {
      LogLogWrapper.error(
      "An error occurred while attempting to close the textAreaOutputstream.",
      ioExcp
      );
      isClosed = true;
      return;
    }
    isClosed = true;
  }
  
  public boolean requiresLayout()
  {
    return true;
  }
}
