/*
 * Computes summary statistics for a Graph or MetaMatrix: density, a density under auto-detected
 * edge traits, symmetry, edge value statistics and component sizes. It caches them in the
 * container through StatisticsSerializer under fixed keys. The constructor first tries
 * serializeFrom and computes only if a key is missing, showing a busy cursor on parent meanwhile.
 * For a MetaMatrix, each graph is processed in turn, which also writes values into each graph's
 * cache; overall values then replace the per-graph ones and are written to the MetaMatrix itself.
 * Results are read through the getters after construction.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.measures.ComponentStatistics;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalEdgeStatistics;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;

import java.awt.Component;
import java.util.Map;

/**
 * A helper class for computing and sharing performance intensive information used in a composer panel.
 */
public class ComposerPanelStatistics {
    /**
     * Used only to show and clear the busy cursor during computation.
     */
    private Component parent;

    private double density;
    /**
     * Density counted with the edge traits from getAutoDetectEdgeTraits; for a MetaMatrix it is
     * pooled over all graphs.
     */
    private double densityAutoDetect;
    private boolean symmetric;
    /**
     * These stay null if the container is neither a Graph nor a MetaMatrix, or if computing throws
     * before they are set and nothing was cached.
     */
    private IncrementalEdgeStatistics edgeStatistics;
    private ComponentStatistics componentStatistics;

    public ComposerPanelStatistics(Component parent, IMeasureContainer container) {
        this.parent = parent;
        this.initialize(container);
    }

    /**
     * Edge totals and possible-edge totals summed across graphs, so the pooled density is total
     * edges over total possible edges: 3 of 10 plus 1 of 90 gives 4/100 = 0.04, not the mean of
     * 0.3 and about 0.011.
     */
    class AutoDetectStats {
        long edgeCountAutoDetect;
        long maxEdgeCountAutoDetect;

        public void add(AutoDetectStats stats) {
            this.edgeCountAutoDetect += stats.edgeCountAutoDetect;
            this.maxEdgeCountAutoDetect += stats.maxEdgeCountAutoDetect;
        }

        public double getDensity() {
            // A graph with no possible edges yields 0 instead of dividing by zero.
            return (maxEdgeCountAutoDetect == 0) ? 0 : ((double)edgeCountAutoDetect) / maxEdgeCountAutoDetect;
        }
    }

    /**
     * Fills every field from one graph's statistics, writes them into that graph's cache, and
     * returns its edge totals so a MetaMatrix caller can pool them.
     */
    private AutoDetectStats initialize(Graph graph, IncrementalGraphStatistics ixGraphStats) {
        density = ixGraphStats.getDensity();
        // Only unimodal graphs can count as symmetric; any other graph is given directed
        // auto-detected traits.
        symmetric = ixGraphStats.isUnimodal() && GraphMeasures.isSymmetric(graph);

        edgeStatistics = ixGraphStats.getEdgeValueStatistics();
        componentStatistics = new ComponentStatistics(ixGraphStats.getConnectedComponents().getComponentSizes());

        AutoDetectStats autoDetectStats = new AutoDetectStats();

        GraphEdgeTraits autoDetectTraits = getAutoDetectEdgeTraits(symmetric, edgeStatistics);
        // A directed graph's edge count comes from the traits and the diagonal and off-diagonal
        // counts; an undirected graph counts all stored edge values.
        if (graph.isDirected()) {
            autoDetectStats.edgeCountAutoDetect = GraphMeasures.edgeCount(autoDetectTraits, graph.isSquare(),
                    edgeStatistics.getDiagonal().getCount(), edgeStatistics.getNonDiagonal().getCount());
        }
        else {
            autoDetectStats.edgeCountAutoDetect = edgeStatistics.getAll().getCount();
        }
        autoDetectStats.maxEdgeCountAutoDetect = GraphMeasures.maximumEdgeCount(graph.isSquare(), autoDetectTraits,
                graph.getRowCount(), graph.getColumnCount());

        densityAutoDetect = autoDetectStats.getDensity();

        // Runs after densityAutoDetect is set, so the graph's cache holds its own auto-detect
        // density.
        serializeTo(graph);
        return autoDetectStats;
    }

    /**
     * Replaces the per-graph density, edge statistics and component statistics with totals over
     * the whole MetaMatrix, then caches them in it.
     */
    private void initialize(MetaMatrix metaMatrix, IncrementalMetaMatrixStatistics mmStatistics) {
        density = mmStatistics.getOverallDensity();
        edgeStatistics = new IncrementalEdgeStatistics(
                mmStatistics.getOverallNonDiagonalEdgeStatistics(),
                mmStatistics.getOverallDiagonalEdgeStatistics()
        );
        // Components are computed over all graphs named in the statistics map together.
        componentStatistics = new ComponentStatistics(
                mmStatistics.getComponents(mmStatistics.getGraphStatisticsMap().keySet()).getComponentSizes()
        );

        serializeTo(metaMatrix);
    }

    private boolean initialize(IMeasureContainer container) {
        // If able to deserialize container, the following information has already been
        // calculated. Otherwise, we need to do calculations.
        if (serializeFrom(container)) {
            // A complete cache means nothing is computed and no busy cursor is shown.
            return true;
        }
        try {
            BusyCursor.set(parent);

            if (container instanceof Graph) {
                Graph graph = (Graph) container;
                IncrementalMetaMatrixStatistics mmStatistics = new IncrementalMetaMatrixStatistics(graph);
                // A single Graph is handled through the first entry of the statistics map built
                // for it.
                Map.Entry<String, IncrementalGraphStatistics> entry =
                        mmStatistics.getGraphStatisticsMap().entrySet().iterator().next();
                initialize(graph, entry.getValue());
                return true;
            }
            else if (container instanceof MetaMatrix) {
                MetaMatrix metaMatrix = (MetaMatrix) container;
                AutoDetectStats choiceStats = new AutoDetectStats();
                IncrementalMetaMatrixStatistics mmStatistics = new IncrementalMetaMatrixStatistics(metaMatrix);
                for (Map.Entry<String, IncrementalGraphStatistics> entry : mmStatistics.getGraphStatisticsMap().entrySet()) {
                    // Each call also overwrites the fields and writes that graph's own cache; only
                    // the returned edge totals are kept here.
                    choiceStats.add(initialize(metaMatrix.getGraph(entry.getKey()), entry.getValue()));
                }
                // This must come before the next call, because that call writes densityAutoDetect
                // into the MetaMatrix cache.
                densityAutoDetect = choiceStats.getDensity();

                initialize(metaMatrix, mmStatistics);
                return true;
            }
        } catch (Exception e) {
            // Errors are printed, and the method falls through to return false; fields already
            // assigned keep their values.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above, so the cursor is always
            // restored.
            BusyCursor.clear(parent);
        }

        // Reached for containers of any other type, or after an exception.
        return false;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public double getDensity() {
        return density;
    }

    public double getAutoDetectDensity() {
        return densityAutoDetect;
    }

    public IncrementalEdgeStatistics getEdgeStatistics() {
        return edgeStatistics;
    }

    public ComponentStatistics getComponentStatistics() {
        return componentStatistics;
    }

    /**
     * Creates a GraphEdgeTraits object using the edge statistics and the symmetric trait.
     *
     * @return A new GraphEdgeTraits object representing the traits of the graph.
     */
    public static GraphEdgeTraits getAutoDetectEdgeTraits(boolean symmetric, IncrementalEdgeStatistics edgeStatistics) {
        GraphEdgeTraits edgeTraits = new GraphEdgeTraits();
        // Self-loops are allowed when any diagonal edge exists, and only then can diagonal values
        // make the traits weighted; with no diagonal edges, weight depends on off-diagonal values
        // alone.
        edgeTraits.allowSelfLoops = (edgeStatistics.getDiagonal().getCount() > 0);
        edgeTraits.directed = !symmetric;
        edgeTraits.weighted = !edgeStatistics.getNonDiagonal().isBinary();
        if (edgeTraits.allowSelfLoops) {
            edgeTraits.weighted |= !edgeStatistics.getDiagonal().isBinary();
        }
        return edgeTraits;
    }

    /**
     * Tries to read statistics that may already have been calculated from the IMeasureContainer.
     *
     * @param container A container used to store statistics.
     * @return True if all statistics were found and deserialized, false otherwise.
     */
    public boolean serializeFrom(IMeasureContainer container) {
        StatisticsSerializer serializer = new StatisticsSerializer();

        // Returns false at the first missing key, and the constructor then computes everything
        // afresh.
        Double symmetricDouble = serializer.readValue(container, "symmetric");
        if (symmetricDouble == null) {
            return false;
        }
        Double densityDouble = serializer.readValue(container, "density");
        if (densityDouble == null) {
            return false;
        }
        Double densityAutoDetect = serializer.readValue(container, "densityAutoDetect");
        if (densityAutoDetect == null) {
            return false;
        }
        IncrementalStatistics offDiagonalEdgeStatistics = serializer.readIncrementalStatistics(container,
                "nonDiagonalEdgeStatistics");
        if (offDiagonalEdgeStatistics == null) {
            return false;
        }
        IncrementalStatistics diagonalEdgeStatistics = serializer.readIncrementalStatistics(container,
                "diagonalEdgeStatistics");
        if (diagonalEdgeStatistics == null) {
            return false;
        }
        ComponentStatistics componentStatistics = serializer.readComponentStatistics(container,
                "componentStatistics");
        if (componentStatistics == null) {
            return false;
        }

        // make atomic changes to local data.
        this.symmetric = symmetricDouble.doubleValue() == 1.0;
        this.density = densityDouble;
        this.densityAutoDetect = densityAutoDetect;
        this.edgeStatistics = new IncrementalEdgeStatistics(
                offDiagonalEdgeStatistics,
                diagonalEdgeStatistics
        );
        this.componentStatistics = componentStatistics;

        return true;
    }

    public void serializeTo(IMeasureContainer container) {
        // Requires edgeStatistics to be set, since its diagonal and non-diagonal parts are read
        // here.
        StatisticsSerializer serializer = new StatisticsSerializer();

        // The boolean goes into the container as a double, the inverse of the check in
        // serializeFrom.
        serializer.writeValue(new Double(symmetric ? 1 : 0), "symmetric", container);
        serializer.writeValue(density, "density", container);
        serializer.writeValue(densityAutoDetect, "densityAutoDetect", container);
        serializer.writeIncrementalStatistics(edgeStatistics.getNonDiagonal(), "nonDiagonalEdgeStatistics", container);
        serializer.writeIncrementalStatistics(edgeStatistics.getDiagonal(), "diagonalEdgeStatistics", container);
        serializer.writeComponentStatistics(componentStatistics, "componentStatistics", container);
    }
}
