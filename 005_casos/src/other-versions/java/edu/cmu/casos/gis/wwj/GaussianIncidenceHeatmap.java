/*
 * Paints a heatmap whose value at each point is a Gaussian-weighted blend of the locations around
 * it. For a sample point it fetches the locations within bufferSize and weights each one by a
 * Gaussian of the offset from its center. With a target property set, it divides the weighted sum
 * of property values by the weighted sum of sizes. Otherwise it returns the weighted sum of sizes
 * alone. The inherited bufferSize serves as both the search radius and the kernel width.
 */
package edu.cmu.casos.gis.wwj;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;

import java.util.ArrayList;

public class GaussianIncidenceHeatmap extends HeatmapLayer {

    public GaussianIncidenceHeatmap(GISController gisController) {
        super(gisController);

    }

    @Override
    protected double getIntensity(double lon, double lat) {
        if(targetProperty==null || targetProperty.isEmpty()){
            return this.getDefaultIntensity(lon, lat);
        }

        ArrayList locations = getLocationNetwork().getLocationsContainedBy(lon, lat, bufferSize);
        double sumOfWeightedValues = 0;
        double sumOfAreas = 0;

        for (Object obj : locations) {
            MetaLocation node = (MetaLocation) obj;

            // Null entries in the returned list are skipped rather than failing the whole pixel.
            if (node == null) continue;

            float[] center = node.getCenter();
            // Index 1 of the center is compared with latitude and index 0 with longitude, matching
            // the kernel's (y, x) argument order.
            double kernelWeight = this.getGaussianKernel(center[1] - lat, center[0] - lon);
            double propertyValue = getNodeValue(node);

            sumOfWeightedValues += kernelWeight * propertyValue;
            sumOfAreas += kernelWeight * node.getSize();
        }

        // This is zero when no locations were found or every weight times size is zero, which
        // avoids a division by zero. For example, equal weights w with values 10 and 20 and sizes
        // 1 and 1 give (10w + 20w) / 2w = 15.
        if (sumOfAreas == 0) {
            return 0;
        } else {
            return sumOfWeightedValues / sumOfAreas;
        }

    }

    protected double getDefaultIntensity(double lon, double lat) {
        ArrayList locations = getLocationNetwork().getLocationsContainedBy(lon, lat, bufferSize);
        double sumOfWeightedValues = 0;

        for (Object obj : locations) {
            MetaLocation node = (MetaLocation) obj;

            if (node == null) continue;

            float[] center = node.getCenter();

            double kernelWeight = this.getGaussianKernel(center[1] - lat, center[0] - lon);

            sumOfWeightedValues += kernelWeight * node.getSize();
        }

        return sumOfWeightedValues;
    }

    // Gaussian weight for an offset (y, x), scaled by the buffer size
    protected double getGaussianKernel(double y, double x) {
        // With bufferSize 1, a zero offset gives 1/(2π) ≈ 0.159, and an offset of (1, 1) gives
        // 0.159 · e^-1 ≈ 0.0585.
        return (1 / (bufferSize * bufferSize)) * (1 / (2 * Math.PI * bufferSize * bufferSize)) * Math.exp(-(x * x + y * y) / (2 * bufferSize * bufferSize));
    }

    @Override
    public String toString() {
        return "Gaussian Incidence Layer";
    }

}
