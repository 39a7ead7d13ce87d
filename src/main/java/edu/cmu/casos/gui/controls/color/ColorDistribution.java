package edu.cmu.casos.gui.controls.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ColorDistribution {

	public static final Color START_COLOR = Color.RED.brighter().brighter();
	public static final Color END_COLOR = Color.BLUE.brighter().brighter();


	
	/**
	 * Given two colors, and it generates evenly spaced colors in between the two colors.
	 * 
	 * @param c1 the start color
	 * @param c2 the end color
	 * @param numColors the number of colors to generate
	 * @return the list of colors
	 */
	public static List<Color> distributedColorSpectrum(Color c1, Color c2, int numColors) {
		// A negative count throws here. A count of 0 returns an empty list, because the loop never
		// runs.
		List<Color> colors = new ArrayList<Color>(numColors);
		//special case just return the first color
		if (numColors == 1){
			// For one color the result is START_COLOR, whatever c1 is.
			colors.add(START_COLOR);
			return colors;
		}
		float h1 = 0f;

		//convert the color c1, and c2, into the HSV
		float[] hsv1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(),
				null);
				//returns float array // hsv
		float[] hsv2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(),
				null);
		h1 = hsv1[0] * 360; //degrees
		float h2 = hsv2[0] * 360;
		// Saturation and brightness steps span numColors - 1 gaps. For example, with 5 colors
		// there are 4 steps, so index 4 lands on c2's values.
		float ds = (hsv2[1] - hsv1[1]) / (numColors - 1);
		float dv = (hsv2[2] - hsv1[2]) / (numColors - 1);
		float dh = (h2 - h1);
		
		float dho = 0;
		if (Math.abs(dh) <= 180 || true) {
			//this branch is always taken, so the hue never wraps around
			dho = dh / (numColors - 1);
		}
		else {
			dho = (dh >= 0) ? -(360 - dh) / (numColors - 1) : (360 - Math.abs(dh))
					/ (numColors - 1);
		}
		for (int i = 0; i < numColors; i++) {
			// Hue goes back to the 0 to 1 range. getHSBColor keeps only the fractional part, so a
			// hue outside that range still wraps.
			float h = (h1 + i * dho) / 360;
			float v = hsv1[2] + i * dv;
			colors.add(i, Color.getHSBColor(h,
					hsv1[1] + i * ds, v));
		}

		return colors;
	}


	/**
	 * Values must be mutually comparable for the TreeMap. Colors follow the collection's iteration
	 * order, and a duplicate value keeps the color of its last occurrence.
	 */
	public static <oType> TreeMap<oType, Color> distributedColorSpectrum(Color color1, Color color2,
			Collection<oType> values) { 
		
		List<Color> spectrum = distributedColorSpectrum(color1, color2, values.size());
		TreeMap<oType, Color> map = new TreeMap<oType, Color>();
		
	    int idx = 0;
	    for(oType s  : values){
	        map.put(s, spectrum.get(idx++));
	    }

		return map;
	}
	
	public static <oType> HashMap<oType,Color> distributedColorsByHue( Collection<oType> items) {
		HashMap<oType,Color> colorToNodeMap = new HashMap<oType,Color>(items.size());
		
		int n = 0;
		float startHue = 0f;
		// Hues are spaced 1/n apart and never reach 1, which would repeat red. For example, 4
		// items get 0, 0.25, 0.5 and 0.75.
		float hueStep = (1f - startHue) / (float)items.size();
		for (oType name : items){
			float h = startHue + (float)n * hueStep;
			Color color = Color.getHSBColor(h, 1f, 1f);
			colorToNodeMap.put(name, color);
			n += 1;
		}
		
		return colorToNodeMap;
	}
	
	
	/**
	 * Values are laid out on an RGB grid starting at 25. For n = 27, cbrt gives 3 levels and end =
	 * 175 / 2 = 87, so channels take 25, 112 and 199, and 286 wraps back to 25.
	 */
	public static <oType> HashMap<oType,Color> distributedColorSpectrum( Collection<oType> values) { 
		int netLow = 25;
		int netHigh = 200;
		int n = values.size();
		
		//the step between the levels of each of the primary colors
		int end = (int)(((double)(netHigh - netLow) ) / (Math.ceil(Math.cbrt(n))-1));
				
		int k = 0;
		int r = netLow;
		int g = netLow;
		int b = netLow;
		
		HashMap<oType, Color> colorMap = new HashMap<oType, Color>(values.size());
		for (oType s : values){	    	
	    	colorMap.put(s, new Color(r,g,b));
	        k++;
	        
	        b += end;
	        if (b > 255){
	        	b = netLow;
	        	g += end;
	        	if (g > 255){
	        		g = netLow;
	        		r += end;
	        	}
	        }	    	
	    }
		
		
		return colorMap;
	}
	
	/**
	 * it generates evenly spaced colors in between the red, and blue, colors.
	 */
	public static List<Color> distributedColorSpectrum(int num) {
			return ColorDistribution.distributedColorSpectrum(START_COLOR, END_COLOR, num);
	}		
	
	public static List<Color> colorSpectrum(int num) {
		return ColorDistribution.distributedColorSpectrum(END_COLOR, START_COLOR, num);
	}
	
	
	/**
	 * Golden-ratio steps from 0.8 keep the hues spread out for any count. A count of 0 or less
	 * gives an empty list.
	 */
	public static List<Color> distributedColorSpectrumNew(int numColors) {
		List<Color> colors = new ArrayList<Color>();
		// Use the golden ratio to assure maximum spread for any number of colors
		float gold =  0.618033988749895f;
		// Choose a nice set of start values
		float hue = 0.8f;
		// Generate hues spaced by the golden ratio.
		List<Float> randomColors = new ArrayList<Float>();
		while (randomColors.size() < numColors) {
			hue += gold;
			hue = hue % 1.0f;
			randomColors.add(hue);
		}
		// Sort to make more consecutive colors be very different
		Collections.sort(randomColors);
		int i = 0;
		//saturation cycles through three levels, brightness stays fixed
		float saturationBase = 0.2f;
		float saturationRange = 0.3f;
		float brightnessBase = 0.45f;
		
		for (Float hueValue : randomColors) {
			// Saturation cycles through 0.2, 0.5 and 0.8.
			float saturation = saturationBase + (i % 3) * saturationRange;
			colors.add(Color.getHSBColor(hueValue, saturation, brightnessBase));
			i++;
		}
		return colors;
	}

	public static List<Color> distributedColorSpectrumBright(int num) {
		return ColorDistribution.distributedColorSpectrum(Color.RED, Color.BLUE, num);
	}		

	/**
	 * Shifts the hue of the start color toward the hue of the end color
	 * by at most the given amount.
	 * @param maxHueShift the largest hue shift, as a fraction of the hue circle
	 * @param colorStart the start color
	 * @param colorEnd the end color
	 * @return the shifted hue
	 */
	public static float getHueFromSpectrum(float maxHueShift, Color colorStart, Color colorEnd) {
		//colorStart
		float hueStart, hueEnd, hueShift;
		float[] hsv1 = Color.RGBtoHSB(colorStart.getRed(), colorStart.getGreen(), colorStart.getBlue(),
				null);
		hueStart = hsv1[0];
		
		//colorEnd
		float[] hsv2 = Color.RGBtoHSB(colorEnd.getRed(), colorEnd.getGreen(), colorEnd.getBlue(),
				null);
		hueEnd = hsv2[0];
		
		//shift
		hueShift = hueEnd - hueStart;
		// A negative difference means the end hue lies past 1.0, so the shift goes forward around
		// the circle. For example, from 0.9 to 0.1 the shift is 0.2.
		if (hueShift < 0){
			//wrap around the hue circle
			hueShift = 1 + hueShift;

		}
		hueShift = Math.min(hueShift, maxHueShift);
		
		// The modulo keeps the result in 0 to 1. For example, 0.9 + 0.2 gives 0.1.
		return (hueStart + hueShift) % 1f;
	}


	public static void main(String[] args){
		final List<Color> colors = ColorDistribution.distributedColorSpectrum(255);
		JFrame panel = new JFrame();
		panel.setLayout(new BorderLayout());
		panel.add(new JPanel(){
			/**
			 * method that draws all the items.
			 */
			public void paint(Graphics g1) {
				Graphics2D g2d = (Graphics2D) g1;
				
				int n = 255;
				// With a height under 255 pixels the strip height is 0 and nothing is drawn.
				int h = getHeight() / n;
				for (int i=0; i < n; i++){
					g2d.setColor(colors.get(i).brighter().brighter());
					
					g2d.fillRect(0, i * h, getWidth(), h);
				}
			}			
		});
		panel.setSize(new Dimension(20, 400));
		panel.setVisible(true);
		
	}
}
