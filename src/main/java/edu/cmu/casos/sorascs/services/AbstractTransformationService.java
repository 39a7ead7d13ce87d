/*
 * Maps transformation calls onto the Boolean service base. transform runs a new TransformOperation
 * to completion and always cleans it up, while submitTransformRequest fills the same kind of
 * operation and returns the client id from the base class without cleaning it up.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**************************************************************************
 * @class AbstractTransformationService
 *
 **************************************************************************/
public abstract class AbstractTransformationService extends AbstractService<Boolean> implements ISimpleTransformation {

    @Override
    public boolean isDone(String clientId) throws SORASCSException {
        boolean b = super.isAsynchronousRequestDone(clientId);
        if (b) {
            // Once the job is done, its result is fetched and the returned value is ignored, so
            // isDone reports only whether the job has finished.
            super.getAsynchronousRequestResult(clientId);
        }
        return b;
    }

    @Override
    public String submitTransformRequest(String input, String output,
                                         Properties additionalProperties) throws SORASCSException {
        TransformOperation operation = buildOperation();
        // Properties must be set before the input and output parameters.
        operation.setProperties(additionalProperties);
        operation.setInputParameter(input);
        operation.setOutputParameter(output);
        return super.makeAsynchronousRequest(operation);
    }

    protected abstract TransformOperation buildOperation();

    @Override
    public void transform(String input, String output,
                          Properties additionalInfo) throws SORASCSException {
        TransformOperation operation = buildOperation();
        try {
            operation.setProperties(additionalInfo);
            operation.setInputParameter(input);
            operation.setOutputParameter(output);
            super.doSynchronousOperation(operation);
        } finally {
            operation.cleanup();
        }
    }
}
