/* Stand-in for EventGraphJ (net.sf.eventgraphj, time-stamped event graphs and snapshot statistics; not served): called members only. */
package net.sf.eventgraphj.comparable;
import com.google.inject.AbstractModule;
public class NavigableGraphModule {
    /** Guice module under which the injector hands out edge-navigable NavigableGraphs. */
    public static class EdgeNavigableModule extends AbstractModule {
        @Override
        protected void configure() { bind(NavigableGraph.class); }
    }
}
