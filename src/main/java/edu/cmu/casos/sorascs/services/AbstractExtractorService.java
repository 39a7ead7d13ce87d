/*
 * Turns extraction requests into subclass-built ExtractionOperation objects carrying the caller's
 * properties and output target. Each is run through the inherited service, either blocking or
 * queued for polling by client id.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Abstract representation of an <code>IExtractor</code>.
 */
public abstract class AbstractExtractorService extends AbstractService<Boolean> implements IExtractor {


	/**
	 * Builds an extraction operation implementation of the Extractor
	 * @return Extraction operation for a specific type of extraction service.
	 */
	protected abstract ExtractionOperation buildOperation();

	@Override
	public boolean extract(String output, Properties additionalInfo) throws SORASCSException {
		ExtractionOperation operation = buildOperation();
		operation.setProperties(additionalInfo);
		operation.setOutputParameter(output);
		return super.doSynchronousOperation(operation);
	}

	@Override
	public boolean getExtractResult(String clientId) throws SORASCSException {
		return super.getAsynchronousRequestResult(clientId);
	}

	@Override
	public boolean isDone(String clientId) throws SORASCSException {
		return super.isAsynchronousRequestDone(clientId);
	}

	@Override
	public String submitExtractRequest(String output, Properties additionalInfo) throws SORASCSException {
		ExtractionOperation operation = buildOperation();
		// The flag records whether the worker pool took the operation; the worker cleans it up
		// after running, so cleanup here happens only when submission threw, for example when null
		// properties leave it unbuilt.
		boolean submitted = false;
		try {
			operation.setProperties(additionalInfo);
			operation.setOutputParameter(output);
			String clientId = super.makeAsynchronousRequest(operation);
			submitted = true;
			return clientId;
		}
		finally {
			if (!submitted) {
				operation.cleanup();
			}
		}
	}
}
