package edu.cmu.casos.gis.wwj;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;

import java.util.ArrayList;

/**
 * A heatmap which calculates zone value based on incidence values and a Gaussian kernel function
 */
public class GaussianIncidenceHeatmap extends HeatmapLayer{

	public GaussianIncidenceHeatmap(GISController gisController) {
		super(gisController);
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.gis.wwj.HeatmapLayer#getIntensity(double, double)
	 */
	@Override
	protected double getIntensity(double x, double y) {

		if(targetProperty != null
			&& !targetProperty.isEmpty()) {

			//convolve over neighboring center points
			ArrayList<MetaLocation> locations = getLocationNetwork().getLocationsContainedBy(x, y, bufferSize);

			double kernelSum = 0;
			double propertySum = 0;
			double kernelWeight;

			for(MetaLocation l : locations) {
				if(l == null) continue;

				float[] lCenter = l.getCenter();

				// getCenter holds x (longitude) at index 0 and y (latitude) at index 1, so dy
				// comes first.
				kernelWeight = getGaussianKernel((lCenter[1]-y), (lCenter[0]-x));
				propertySum += kernelWeight * getNodeValue(l);

				// The denominator weights each location by its size, giving a kernel-weighted
				// average of property value per unit of size.
				kernelSum += kernelWeight * l.getSize();
			}

			// With no nearby locations, or all kernel weights zero, intensity is 0 rather than
			// NaN.
			double intensity = 0;
			// denominator is incident-weighted
			if (kernelSum != 0)
			intensity = propertySum/kernelSum;

			return intensity;
		} else {
			return getDefaultIntensity(x, y);
		}
	}

	@Override
	public void clearData() {
		super.clearData();

		if(targetProperty == null) return;


        //Calculate Moran's I for all locations
        double i = 0;
        double a = 0;
        double b = 0;

        double mean = 0;
        int count = 0;
        // count sums location sizes, not the number of locations, so mean is property total per
        // unit of size.
        for (MetaLocation l : getLocationNetwork().getLocations()) {
            double propertyVal = getNodeValue(l);
        	mean += propertyVal;
            count += l.getSize();
        }
        
        // With no locations, or a total size of 0, this divides by zero and mean becomes NaN or
        // infinite.
        mean = mean / count;
        double variance = 0;

        for (MetaLocation l : getLocationNetwork().getLocations()) {

            double x = l.getCenter()[0];
            double y = l.getCenter()[1];
        	double Z = getNodeValue(l);

        	variance += (Z - mean) * (Z - mean);

        	// Every ordered pair of distinct locations is visited, giving quadratic cost in the
        	// number of locations.
        	for (MetaLocation j : getLocationNetwork().getLocations()) {
        		if(j == l)
        			continue;
        		
        		float[] coords = j.getCenter();
                double weight = getGaussianKernel((coords[1]-y), (coords[0]-x));

                i += weight * (Z - mean) * (getNodeValue(j) - mean);
                a += weight;
            }
        }
        
        // Moran's I = (N / sum of weights) * (cross-product sum / variance sum), with N taken as
        // total size. If a or variance is 0 the result is NaN or infinite.
        i = (count / a) * (i / variance);
        
        System.out.println("Moran's I for:\n" + targetProperty + ", " + i);
	}

    /**
     * Used when no target property is set: a Gaussian-weighted density of location sizes around
     * the point.
     */
    protected double getDefaultIntensity(double x, double y) {
        //convolve over neighboring center points
        ArrayList<MetaLocation> locations = getLocationNetwork().getLocationsContainedBy(x, y, bufferSize);

        // sum up kernel value for each node, where location is the node's incidence * gaussian value
        double kernelSum = 0;
        for(MetaLocation l : locations) {
            if(l == null) continue;
            float[] lCenter = l.getCenter();

            double lKernel = getGaussianKernel((lCenter[1]-y), (lCenter[0]-x));

            kernelSum += l.getSize() * lKernel;
        }

        return kernelSum;
    }

	/**
	 * Provide a kernal value for a two dimensional
	 * Gaussian function, scaled by a normalization factor
	 * I = (1/bufferSize^2) * (1/(2*Pi*bufferSize^2)) * e^(-(dy^2 + dx^2)/(2*bufferSize^2))
	 *
	 * @param dy (for calculating 2-D euclidean distance)
	 * @param dx (for calculating 2-D euclidean distance)
	 */
	protected double getGaussianKernel(double dy, double dx) {
        // introduce a normalization factor to avoid skewing large sector bands (e.g. zones at the poles)
        double normFactor = 1 / (bufferSize * bufferSize);

        // equal circular divisions of sectors to maintain equal probability
        double e = (1/(2 * Math.PI * bufferSize * bufferSize));

        // Gaussian exponent
        double exp = -(dx*dx + dy*dy) / (2*bufferSize*bufferSize);

		// With bufferSize 1 and the point at the centre, this gives 1 * 1/(2π) * e^0 ≈ 0.159.
		return normFactor * e * Math.exp(exp);
	}
	
	@Override
	public String toString() {
		return "Gaussian Incidence Layer";
	}
}
