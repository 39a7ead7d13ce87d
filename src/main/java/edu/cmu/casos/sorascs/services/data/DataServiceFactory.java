/*
 * Hands out one shared IDataService. It prefers a DataManagerClient class loaded by name and falls
 * back to the DataService singleton on any exception. The SORASCS_SERVER property is applied once,
 * at creation.
 */
package edu.cmu.casos.sorascs.services.data;

public class DataServiceFactory {

    /**
     * Static, so every factory instance returns the same object after the first call.
     */
    static IDataService client = null;

    public IDataService getDataService() {
        if (client == null) {
            try {
                Class clazz = this.getClass().getClassLoader().loadClass("edu.cmu.casos.sorascs.services.data.DataManagerClient");
                client = (IDataService) clazz.newInstance();
            } catch (Exception e) {
                client = DataService.getInstance();
            }
            String server = System.getProperty("SORASCS_SERVER");
            if (server != null)
                client.setServer(server);
        }
        return client;
    }
}
