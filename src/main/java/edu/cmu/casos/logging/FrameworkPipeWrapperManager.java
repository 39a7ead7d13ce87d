/*
 * Pairs a FrameworkPipeWrapper with a StringQueue so text that arrives in pieces is wrapped by
 * lines. wrap and wrapCData queue their input, then wrap what dequeueLines returns, or return null
 * when it returns null. The flush methods drain everything left in the queue.
 */
package edu.cmu.casos.logging;

class FrameworkPipeWrapperManager
{
  private FrameworkPipeWrapper frameworkPipeWrapper = null;
  private StringQueue stringQueue = new StringQueue();
      
  private void setFrameworkPipeWrapper(FrameworkPipe frameworkPipe)
  {
    frameworkPipeWrapper = new FrameworkPipeWrapper(frameworkPipe);
  }
  
  public FrameworkPipeWrapperManager(FrameworkPipe frameworkPipe)
  {
    setFrameworkPipeWrapper(frameworkPipe);
  }
  
  public String wrap(String string)
  {
    stringQueue.enqueue(string);
    String lines = stringQueue.dequeueLines();
    if(lines == null)
    {
      return null;
    }
    return frameworkPipeWrapper.wrap(lines);
  }
  
  public String wrapCData (String string)
  {
    stringQueue.enqueue(string);
    String lines = stringQueue.dequeueLines();
    if(lines == null)
    {
      return null;
    }
    return frameworkPipeWrapper.wrapCData(lines);
  }
  
  public String unwrap(String string)
  {
    return frameworkPipeWrapper.unwrap(string);
  }
  
  public String flush()
  {
    String flushLine = stringQueue.dequeueAll();
    if(flushLine == null)
    {
      return null;
    }
    // The wrapper rejects text without a trailing newline, so one is added here: "abc" becomes
    // "abc\n".
    if(!flushLine.endsWith("\n"))
    {
      flushLine = new StringBuilder(flushLine).append("\n").toString();
    }
    return flushLine;
  }
  
  public String flushWrap()
  {
    String flushLine = flush();
    if(flushLine == null)
    {
      return null;
    }
    return wrap(flushLine);
  }
  
  public String flushWrapCData()
  {
    String flushLine = flush();
    if(flushLine == null)
    {
      return null;
    }
    return wrapCData(flushLine);
  }
}
