/*
 * Each call builds a fresh ListTransformationOperation and sets its properties, input, output and
 * list. It then either blocks on the operation or queues it and returns a request id to poll
 * through isDone.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public abstract class AbstractListTransformationService extends AbstractService<Boolean> implements IListBasedTransformation {

	protected abstract ListTransformationOperation buildOperation();

	@Override
	public boolean isDone(String clientId) throws SORASCSException {
		// An unknown client id throws here before any result is read; once the request is done, a
		// failed one surfaces as an exception instead of true.
		boolean asynchronousRequestDone = super.isAsynchronousRequestDone(clientId);
		if(asynchronousRequestDone){
			// Rethrows any exception raised by the finished request.
			super.getAsynchronousRequestResult(clientId);
		}
		return asynchronousRequestDone;
	}

	@Override
	public String submitTransformRequest(String input, String output, String list, Properties additionalProperties) throws SORASCSException {
		ListTransformationOperation operation = buildOperation();
		boolean submitted = false;
		try {
			operation.setProperties(additionalProperties);
			operation.setInputParameter(input);
			operation.setOutputParameter(output);
			operation.setListParameter(list);
			String requestId = super.makeAsynchronousRequest(operation);
			submitted = true;
			return requestId;
		}
		finally {
			// Only a failed makeAsynchronousRequest reaches this cleanup; after a successful offer
			// the worker cleans up the operation itself.
			if(!submitted){
				operation.cleanup();
			}
		}
	}

	@Override
	public boolean transform(String input, String output, String list, Properties additionalProperties) throws SORASCSException {
		ListTransformationOperation operation = buildOperation();
		operation.setProperties(additionalProperties);
		operation.setInputParameter(input);
		operation.setOutputParameter(output);
		operation.setListParameter(list);
		return super.doSynchronousOperation(operation);
	}

}
