package edu.cmu.casos.metamatrix.interfaces;

/**
 * A source as kept once in a meta-matrix's source identity container.
 */
public interface ISourceIdentity extends ISource {
}
