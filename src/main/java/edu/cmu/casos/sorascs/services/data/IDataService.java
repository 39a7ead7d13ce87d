/*
 * Client-side file contract: map a repository name to a local file, count its users, close it to
 * push changes back, upload new files, and locate the local workspace.
 */
package edu.cmu.casos.sorascs.services.data;

import java.io.File;
import java.util.Properties;

public interface IDataService {

    public String getAsLocalFile(String sorascsFilename, Properties properties);

    public boolean newFile(String sorascsFilename, Properties properties);

    public void useFile(String sorascsFilename, Properties properties);

    public void close(String sorascsFilename, Properties metaData, Properties properties);

    public File getLocalWorkspace();

    public void setServer(String server);

}
