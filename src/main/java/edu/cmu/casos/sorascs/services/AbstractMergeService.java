/*
 * Merges an input into an output with a fresh subclass-built MergeOperation per call. The
 * operation is either awaited synchronously or queued, returning a request id whose completion and
 * result are polled separately.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public abstract class AbstractMergeService extends AbstractService<Boolean>
										         implements IMerger {

	protected abstract MergeOperation buildOperation();

	@Override
	public boolean getMergeResult(String clientId) throws SORASCSException {
		return super.getAsynchronousRequestResult(clientId);
	}

	@Override
	public boolean isDone(String clientId) throws SORASCSException {
		return super.isAsynchronousRequestDone(clientId);
	}

	@Override
	public boolean merge(String input, String output, Properties additionalInfo) throws SORASCSException {
		MergeOperation operation = buildOperation();
		operation.setProperties(additionalInfo);
		operation.setInputParameter(input);
		operation.setOutputParameter(output);
		return super.doSynchronousOperation(operation);
	}

	@Override
	public String submitMergeRequest(String input, String output, Properties additionalInfo) throws SORASCSException {
		MergeOperation operation = buildOperation();
		// Setup sits inside try so a failed submission still cleans up the unqueued operation,
		// such as unbuilt properties, or a missing user or session when SORASCS_outDir is set.
		boolean submitted = false;
		try {
			operation.setProperties(additionalInfo);
			operation.setInputParameter(input);
			operation.setOutputParameter(output);
			String requestId = super.makeAsynchronousRequest(operation);
			submitted = true;
			return requestId;
		}
		finally {
			if (!submitted) {
				operation.cleanup();
			}
		}
	}

}
