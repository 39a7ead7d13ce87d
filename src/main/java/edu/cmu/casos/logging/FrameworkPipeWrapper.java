package edu.cmu.casos.logging;

/**
 * Wraps text in the starter and ender strings of a FrameworkPipe, line by line, so a reader can
 * recognise the level of each line.
 */
final class FrameworkPipeWrapper
{
  private FrameworkPipe frameworkPipe = null;
  private String newLineReplacement = null;
  private String cDataNewLineReplacement = null;
  
  private void setFrameworkPipe(FrameworkPipe frameworkPipe)
  {
    if(frameworkPipe == null)
    {
      throw new NullPointerException("The given FrameworkPipe cannot be null.");
    }
    
    this.frameworkPipe = frameworkPipe;
    // Each newline becomes ender followed by starter, ending one pipe line and opening the next.
    newLineReplacement = new StringBuilder(frameworkPipe.getPipeEnder())
    .append(frameworkPipe.getPipeStarter())
    .toString();
    // In CDATA mode each line also closes its CDATA section before the ender.
    cDataNewLineReplacement = new StringBuilder("]]>")
    .append(frameworkPipe.getPipeEnder())
    .append(frameworkPipe.getPipeStarter())
    .toString();
  }
  
  protected FrameworkPipeWrapper(FrameworkPipe frameworkPipe)
  {
    setFrameworkPipe(frameworkPipe);
  }
  
  public String wrap(String string)
  {
    if(string == null)
    {
      throw new NullPointerException("The given String cannot be null.");
    }
    
    if(!string.endsWith("\n"))
    {
      throw new IllegalArgumentException("The given string must end with a new line.");
    }
    
    // CRLF must be normalised before lone CR, otherwise "\r\n" would become two newlines.
    String wrappedString = string.replaceAll("\r\n", "\n"); // Windows
    wrappedString = wrappedString.replaceAll("\r", "\n"); // Old Mac
    wrappedString = wrappedString.replaceAll("\n", newLineReplacement);
    
    wrappedString = new StringBuilder(frameworkPipe.getPipeStarter()).append(wrappedString).toString();
    
    /* This should not be done before concatenating the pipe starter because otherwise, the pipe starter and pipe ender will be adjacent. The pipe starter and pipe ender are adjacent in the beginning of an empty string.*/
    return wrappedString.substring(
    0,
    wrappedString.length()
    - frameworkPipe.getPipeStarter().length()
    );
  }
  
  public String wrapCData(String string)
  {
    if(string == null)
    {
      throw new NullPointerException("The given String cannot be null.");
    }
    
    if(!string.endsWith("\n"))
    {
      throw new IllegalArgumentException("The given string must end with a new line.");
    }
    
    String wrappedString = string.replaceAll("\r\n", "\n"); // Windows
    wrappedString = wrappedString.replaceAll("\r", "\n"); // Old Mac
    wrappedString = wrappedString.replaceAll("\n", cDataNewLineReplacement);
    
    wrappedString = new StringBuilder(frameworkPipe.getPipeStarter())
    .append("<![CDATA[")
    .append(wrappedString)
    .toString();
    
    /* This should not be done before concatenating the pipe starter because
     * otherwise, the pipe starter and pipe ender will be adjacent. The pipe
     * starter and pipe ender are adjacent in the beginning of an empty string.
     */
    return wrappedString.substring(
    0,
    wrappedString.length() - frameworkPipe.getPipeStarter().length()
    );
  }
  
  public String unwrap(String string)
  {
    return unwrap(frameworkPipe, string);
  }
  
  public static String unwrap(FrameworkPipe frameworkPipe, String string)
  {
    if(frameworkPipe == null)
    {
      throw new NullPointerException("The given FrameworkPipe cannot be null.");
    }
    
    if(string == null)
    {
      throw new NullPointerException("The given String cannot be null.");
    }
    
    if(!isInPipe(frameworkPipe, string))
    {
      throw new IllegalArgumentException(
      "The given string must start and end with " + frameworkPipe.getPipeStarter()
      + " and " + frameworkPipe.getPipeEnder() + " respectively."
      );
    }
    
    // Assumes the starter and ender do not overlap in a string shorter than both together.
    return string.substring(
    frameworkPipe.getPipeStarter().length(),
    string.length() - frameworkPipe.getPipeEnder().length()
    );
  }
  
  public boolean isInPipe(String string)
  {
    return isInPipe(frameworkPipe, string);
  }
  
  public static boolean isInPipe(FrameworkPipe frameworkPipe, String string)
  {
    if(frameworkPipe == null)
    {
      throw new NullPointerException("The given FrameworkPipe cannot be null");
    }
    
    if(string == null)
    {
      throw new NullPointerException("The given String cannot be null.");
    }
    
    return string.startsWith(frameworkPipe.getPipeStarter())
    && string.endsWith(frameworkPipe.getPipeEnder());
  }
}
