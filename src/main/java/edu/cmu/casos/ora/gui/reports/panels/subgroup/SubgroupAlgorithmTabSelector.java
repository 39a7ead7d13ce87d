/*
 * Builds the tabbed form of the algorithm selector, giving the generic AlgorithmTabComponent a
 * factory that turns each SubgroupAlgorithm into its parameters control. The mapping matches the
 * list selector's case for case, except that NEAREST_NEIGHBOR has no case here. So it falls to the
 * default and yields null. The measures model is held only for the K-Means and Spectral Analysis
 * controls, whose constructors take it.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.components.AlgorithmTabComponent;

import java.awt.Component;

public class SubgroupAlgorithmTabSelector extends AlgorithmTabComponent<SubgroupAlgorithm> {
	final OraMeasuresModel oraMeasuresModel;

	public SubgroupAlgorithmTabSelector(Component parent, OraMeasuresModel oraMeasuresModel,
		SubgroupAlgorithm[] items) {
		super( parent, items );
		this.oraMeasuresModel = oraMeasuresModel;
	}

	/**
	 * Returns a new control on each call. Which algorithms reach this method depends on the items
	 * array given to the constructor.
	 */
	@Override public SubgroupParametersComponent<SubgroupAlgorithm> createControl(SubgroupAlgorithm item) {
		switch (item) {
			case ATTRIBUTE:
				return new AttributeParametersControl();
			case COMPONENTS:
				return new ComponentsParametersControl();
			case ALPHAFOG:
				return new AlphaFogParametersControl();
			case KMEANS: {
				KMeansParametersControl kmeans =
						new KMeansParametersControl(oraMeasuresModel, SubgroupAlgorithm.KMEANS);
				// The no-argument initialize() runs before the control is returned, as in the list
				// selector.
				kmeans.initialize();
				return kmeans;
			}
			case SPECTRAL_ANALYSIS:
				SpectralAnalysisParametersControl spectralAnalysis =
						new SpectralAnalysisParametersControl(oraMeasuresModel);
				spectralAnalysis.initialize();
				return spectralAnalysis;
			case CONCOR:
				return new ConcorParametersControl();
			case GIRVAN_NEWMAN:
				return new GirvanNewmanParametersControl();
			case NEWMAN:
				return new NewmanParametersControl();
			case LOUVAIN:
				return new LouvainParametersControl();
			case LEIDEN:
				return new LeidenParametersControl();
			case CO_CLUSTER:
				return new CoClusterParametersControl();
			case JOHNSON:
				return new JohnsonParametersControl();
			case KFOG:
				return new KFogParametersControl();
			case LATENT_SEMANTIC_ANALYSIS:
				return new LatentSemanticAnalysisParametersControl();
			case LATENT_DIRICHLET_ALLOCATION:
				return new LatentDirichletAllocationParametersControl();
			case GRAPH_PATTERNS:
				return new GraphPatternAlgorithmParametersControl();
			case K_CORES:
				return new KCoresParametersControl();
			case DENSE_SUBGRAPHS:
				return new DenseSubgraphsParametersControl();
			// Reached by NEAREST_NEIGHBOR and by any constant without a case.
			default:
				return null;
		}
	}
}
