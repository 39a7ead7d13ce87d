package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

/**
 * This class is the glue needed to connect together implementation of
 * specific link addition methods with the value that the user selects in the
 * GUI.
 *
 * in general, this class is just a struct with parameters needed for a specific
 * link addition method.
 *
 */
public class LinkAdditionType {


    public String linkAdditionType;
    public boolean isStochasticMethod;

    /**
     * -1 marks "no probability set" when the two-argument constructor is used.
     */
    public double associatedProbability = -1;


    LinkAdditionType(String linkAdditionType,
                     boolean isStochasticLinkAdditionMethod) {
        this.linkAdditionType = linkAdditionType;
        this.isStochasticMethod = isStochasticLinkAdditionMethod;
    }

    /**
     * The Double is unboxed, so a null probability throws NullPointerException.
     */
    public LinkAdditionType(String linkAdditionType,
                            boolean isStochasticLinkAdditionMethod,
                            Double associatedProbability) {
        this(linkAdditionType, isStochasticLinkAdditionMethod);
        this.associatedProbability = associatedProbability.doubleValue(); 
    }

}
