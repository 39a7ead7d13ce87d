package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Abstract representation of an IFunction.
 * <p></p>
 * The results of this service are stored internally so if the service
 * that uses it goes down it will not remember what requests it has processed.
 */
public abstract class AbstractFunctionService extends AbstractService<String> implements IFunction {

	/**
	 * Builds a function operation implementation of the function service
	 * @return Function operation for a specific type of function service.
	 */
	protected abstract FunctionOperation buildOperation();

	@Override
	public String execute(Properties additionalInfo) throws SORASCSException {
		// cleanup must tolerate being called twice: the worker runs it after doOperation, and this
		// finally runs it again, also when the wait timed out.
		FunctionOperation operation = buildOperation();
		try {
			operation.setProperties(additionalInfo);
			return super.doSynchronousOperation(operation);
		}
		finally {
			operation.cleanup();
		}
	}

	@Override
	public String getExecuteResult(String clientId) throws SORASCSException {
		return super.getAsynchronousRequestResult(clientId);
	}

	@Override
	public boolean isDone(String clientId) throws SORASCSException {
		return super.isAsynchronousRequestDone(clientId);
	}

	@Override
	public String submitExecuteRequest(Properties additionalInfo) throws SORASCSException {
		FunctionOperation operation = buildOperation();
		operation.setProperties(additionalInfo);
		// Returns the id that callers later pass to isDone and getExecuteResult.
		return super.makeAsynchronousRequest(operation);
	}
}
