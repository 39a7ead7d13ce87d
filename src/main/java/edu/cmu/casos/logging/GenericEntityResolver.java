/*
 * Supplies a parser with a DTD read from a classpath resource in place of the file named by the
 * systemId. The resolver answers only for systemIds that end in the configured DTD file name and
 * throws for any other.
 */
package edu.cmu.casos.logging;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GenericEntityResolver implements EntityResolver
{
  private String dtdFile = null;
  private String dtdFileLocation = null;
  
  private void setDTDFile(String dtdFile)
  {
    if(dtdFile == null)
    {
      throw new NullPointerException("The dtdFile cannot be null.");
    }
    this.dtdFile = dtdFile;
  }
  
  private void setDTDFileLocation(String dtdFileLocation)
  {
    if(dtdFileLocation == null)
    {
      throw new NullPointerException("The dtdFileLocation cannot be null.");
    }
    this.dtdFileLocation = dtdFileLocation;
  }
  
  public GenericEntityResolver(String dtdFile, String dtdFileLocation)
  {
    setDTDFile(dtdFile);
    setDTDFileLocation(dtdFileLocation);
  }
  
  /** {@inheritDoc} */
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
  {
    // The name must follow a '/' or '\': for dtdFile "logFile.dtd", "file:/x/logFile.dtd" and
    // "C:\x\logFile.dtd" pass, but "mylogFile.dtd" fails. A null systemId throws
    // NullPointerException.
    if(
    !systemId.endsWith("/" + dtdFile)
    && !systemId.endsWith("\\" + dtdFile)
    )
    {
      throw new IllegalArgumentException("The systemId must point to: " + dtdFile);
    }
    
    // Class.getResourceAsStream resolves a location without a leading '/' relative to this class's
    // package, and returns null when nothing is found.
    InputStream inputStream = getClass().getResourceAsStream(dtdFileLocation);
    if(inputStream == null)
    {
      throw new IOException(dtdFile + " was not found.");
    }
    return new InputSource(inputStream);
  }
}
