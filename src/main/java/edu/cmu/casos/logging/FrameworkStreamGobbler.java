/*
 * A thread that drains an InputStream line by line and sends each line to log4j. Each line is
 * tested against every registered FrameworkPipe. A match is logged at that pipe's level with its
 * markers stripped by FrameworkPipeWrapper.unwrap. A line that matches no pipe is logged as it is,
 * at the StandardOutputManager's level.
 */
package edu.cmu.casos.logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.log4j.Logger;

final class FrameworkStreamGobbler extends Thread
{
  private InputStream inputStream = null;
  private StandardOutputManager standardOutputManager = null;
  /**
   * Static: every constructor call replaces the logger used by all gobblers, and the two-argument
   * constructor resets it to this class's logger.
   */
  private static Logger logger = null;
  
  public FrameworkStreamGobbler(InputStream inputStream, StandardOutputManager standardOutputManager)
  {
    setInputStream(inputStream);
    setStandardOutputManager(standardOutputManager);
    FrameworkStreamGobbler.logger = Logger.getLogger(FrameworkStreamGobbler.class);
  }
  
  public FrameworkStreamGobbler(InputStream inputStream, StandardOutputManager standardOutputManager, Logger logger)
  {
    setInputStream(inputStream);
    setStandardOutputManager(standardOutputManager);
    setLogger(logger);
  }
  
  private void setLogger(Logger logger)
  {
    if(logger == null)
    {
      throw new NullPointerException("The given logger cannot be null.");
    }
    FrameworkStreamGobbler.logger = logger;
  }
  
  private void setInputStream(InputStream inputStream)
  {
    if(inputStream == null)
    {
      throw new NullPointerException("The InputStream cannot be null.");
    }
    
    this.inputStream = inputStream;
  }
  
  private void setStandardOutputManager(StandardOutputManager standardOutputManager)
  {
    if(standardOutputManager == null)
    {
      throw new NullPointerException("The given standardOutput cannot be null");
    }
    
    this.standardOutputManager = standardOutputManager;
  }
  
  @Override
  public void run()
  {
    try
    {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      String line;
      // readLine returns null only at end of stream, so the thread runs until the source closes
      // its output.
      while((line = bufferedReader.readLine()) != null)
      {
        // readLine strips the line terminator, so it is added back.
        line = new StringBuilder(line).append("\n").toString();
        forwardPipes(line);
      }
    }
    catch(IOException ioExcp)
    {
      logger.error("An error occurred while gobbling the provided InputStream.", ioExcp);
    }
  }
  
  private void forwardPipes(String line)
  {
    if(line == null)
    {
      throw new NullPointerException("The line cannot be null.");
    }
    
    Iterator<FrameworkPipe> frameworkPipeIterator = FrameworkPipe.getPipeIterator();
    
    // A line matching several pipes is logged once per match; the flag only records that at least
    // one matched.
    boolean successful = false;
    while(frameworkPipeIterator.hasNext())
    {
      FrameworkPipe frameworkPipe = frameworkPipeIterator.next();
      if(FrameworkPipeWrapper.isInPipe(frameworkPipe, line))
      {
        logger.log(
        frameworkPipe.getPipeLevel(),
        FrameworkPipeWrapper.unwrap(frameworkPipe, line)
        );
        successful = true;
      }
    }
    
    if(!successful)
    {
      // Unmatched lines keep the newline that run appended.
      logger.log(standardOutputManager.getLevel(), line);
    }
  }
}
