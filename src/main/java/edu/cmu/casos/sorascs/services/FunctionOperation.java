package edu.cmu.casos.sorascs.services;

/*
 * Operation for implementing basic functions that do not need to store meta-data
 */
public abstract class FunctionOperation extends AbstractOperation<String> {

	/**
	 * This is a no-op - nothing is needed to clean up nor do we need meta-data
	 */
	@Override
	public void cleanup() {
		
	}

}
