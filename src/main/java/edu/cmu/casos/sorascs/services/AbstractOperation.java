/*
 * Holds the parameter Properties shared by concrete operations and derives a per-run workspace
 * from them; isBuilt is true once non-null Properties are set.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.services.data.DataServiceFactory;
import edu.cmu.casos.sorascs.util.GUID;

import java.util.Map;
import java.util.Properties;

/**
 * Abstract representation of an implementation of an Operation.
 */
public abstract class AbstractOperation<T> implements IOperation<T> {
	/**
	 * Properties that represent the parameters that may be used by the service.
	 */
	private Properties properties;

	/**
	 * Default Constructor
	 */
	public AbstractOperation() {
	}

	@Override
	public Properties getProperties() {
		return this.properties;
	}

	@Override
	public boolean isBuilt() {
		return this.properties != null;
	}

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Needs properties set first. The default is scratch/ plus the workflow id, or a fresh GUID
	 * when that id is absent or empty, so workflow wf1 gives scratch/wf1. SORASCS.wkspc overrides
	 * this, and the data service resolves it locally.
	 */
	protected void setWorkspace(Map<String, String> params){
		Properties props=getProperties();
		String deftWkspc="scratch/";
		if(props.getProperty("SORASCS.workflowId") != null
			&& props.getProperty("SORASCS.workflowId").length() > 0){
			deftWkspc=deftWkspc+props.getProperty("SORASCS.workflowId");
		}else{
			deftWkspc=deftWkspc+GUID.newGUID();
		}

		String wkspc = getProperties().getProperty("SORASCS.wkspc",deftWkspc);
		wkspc=new DataServiceFactory().getDataService().getAsLocalFile(wkspc,getProperties());
		params.put("SORASCS.wkspc", wkspc);
	}
}
