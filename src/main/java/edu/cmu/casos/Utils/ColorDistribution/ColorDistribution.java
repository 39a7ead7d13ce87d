/*
 * Makes sets of colors spread evenly across a range, for charts that need one distinct color per
 * item. One group of methods interpolates hue, saturation and brightness between two colors;
 * others step hue alone, walk a coarse RGB grid, or scatter hues with the golden-ratio step. The
 * label-based versions assign colors in the collection's iteration order and return maps keyed by
 * label. main paints a sample strip of the default spectrum.
 */
package edu.cmu.casos.Utils.ColorDistribution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ColorDistribution {
	/**
	 * Default start and end used by distributedColorSpectrum(int).
	 */
	public static final Color START_COLOR = Color.RED.darker().darker();
	public static final Color END_COLOR = Color.BLUE.darker().darker();
	
	/**
	 * This method calculates n (numberOfColors) color spectrum equally
	 * distributed between startColor and end color
	 * 
	 * @param startColor
	 * @param endColor
	 * @param numberOfColors
	 * @return
	 */
	public static List<Color> distributedColorSpectrum(Color startColor, Color endColor, int numberOfColors) {
		// A count of zero gives an empty list, since the loop below does not run.
		List<Color> colorList = new ArrayList<Color>(numberOfColors);

		// Single sample return the start color
		if (numberOfColors == 1) {
			colorList.add(START_COLOR);
			return colorList;
		}

		float[] startHsb = new float[3];
		float[] endHsb = new float[3];

		startHsb = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
		endHsb = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);

		// Hue is kept in degrees for the interpolation and divided by 360 again before building
		// each color.
		float hueStart = 360 * startHsb[0];
		float hueEnd = 360 * endHsb[0];

		// Steps are taken over numberOfColors - 1 gaps so the last sample lands exactly on the end
		// color.
		float deltaS = (endHsb[1] - startHsb[1]) / (numberOfColors - 1);
		float deltaB = (endHsb[2] - startHsb[2]) / (numberOfColors - 1);

		float deltaH = 0;
		float delta = hueEnd - hueStart;
		if (Math.abs(delta) <= 180 || true) {
			// Same direction.
			deltaH = delta / (numberOfColors - 1);
		} else {
			if (delta >= 0) {
				// Start is less than end. Negative delta 
				deltaH = -(360 - delta) / (numberOfColors - 1);
			} else {
				deltaH = (360 - Math.abs(delta)) / (numberOfColors - 1);
			}
		}

		int i = 0;
		for (i = 0; i < numberOfColors; i++) {
			// For Color.RED to Color.BLUE with 3 colors the hues are 0 and 240 degrees, deltaH is
			// 120, and the samples come out red, green and blue at full saturation and brightness.
			float hue = (hueStart + (i * deltaH)) / 360;
			float value = startHsb[2] + (i * deltaB);
			float saturation = startHsb[1] + (i * deltaS);

			Color c = Color.getHSBColor(hue, saturation, value);

			colorList.add(i, c);
		}
		
		return colorList;
	}
	
	/** 
	 * This method takes a list of returns a map that will have n (ie numberOfColors) color spectrum equally
	 * distributed between startColor and end color.  Keys are objects
	 * 
	 * @param startColor
	 * @param endColor
	 * @param objectLabels
	 * @return
	 */
	public static <T> TreeMap<T, Color> distributedColorSpectrum(Color startColor, Color endColor, Collection<T> objectLabels) {
		// Colors follow the collection's iteration order; a repeated label keeps the color of its
		// last position.
		List<Color> colorList = distributedColorSpectrum(startColor, endColor, objectLabels.size());
		
		// TreeMap needs labels that are mutually comparable, and returns them in sorted order
		// rather than input order.
		TreeMap<T, Color> objectColorMap = new TreeMap<T, Color>();
		T o = null;
		Color c;
		int i = 0;
		for (T label: objectLabels) {
			objectColorMap.put(label, colorList.get(i));
			i++;
		}
		
		return objectColorMap;
	}
	
	/**
	 * This method receves words (labels) and assigns them different color represented by Color
	 * 
	 * @param wordLabels
	 * @return
	 */
	public static <T> HashMap<T, Color> distributedColorsByHue(Collection<T> wordLabels){
		HashMap<T, Color> objectColorMap = new HashMap<T, Color>(wordLabels.size());
		Iterator<T> it = wordLabels.iterator();
		T o = null;
		float i = 0;

		float hue = 0f;
		float saturation = 1.0f;
		float value = 1.0f;
		// Splits the hue circle into equal slices, so 4 labels get hues 0, 0.25, 0.5 and 0.75 at
		// full saturation and brightness.
		float hueInc = (1.0f - hue) / wordLabels.size();
		while (it.hasNext()) {
				o = it.next();
				objectColorMap.put(o, Color.getHSBColor(hue + (i * hueInc), saturation, 
						value));
				i++;
		}
		
		return objectColorMap;
	}
	
	public static <T> HashMap<T, Color> distributedColorSpectrum(Collection<T> wordLabels){
		int r = 0;
		int g = 0;
		int b = 0;

		int clip = 25;
		int maxColor = 255;
		
		// Uses the smallest cube grid that holds every label, so 8 labels need 2 levels per
		// channel and 27 need 3.
		double numberOfColorsPerComponent = Math.ceil(Math.cbrt(wordLabels.size()));
		
		// Levels run from 25 across a span of 175; with 2 levels the step is 175, giving channel
		// values 25 and 200.
		int colorInc = (int) (175.0 / (numberOfColorsPerComponent - 1));
		
		r =  clip;
		g = clip;
		b = clip;
		
		Color c = null;
		HashMap<T, Color> objectColorMap = new HashMap<T, Color>(wordLabels.size());
		Iterator<T> it = wordLabels.iterator();
		T o = null;
		int i = 0;
		while (it.hasNext()) {
			c = new Color(r, g, b);
			o = it.next();
			objectColorMap.put(o, c);
			i++;
			
			// Blue changes fastest, then green, then red, like an odometer: 8 labels get
			// (25,25,25), (25,25,200), (25,200,25) and so on up to (200,200,200).
			b += colorInc;
			if (b > maxColor) {
				b = clip;
				g += colorInc;
				if (g > maxColor) {
					g = clip;
					r += colorInc;
				}
			} 
		}
		
		return objectColorMap;
	}
	
	public static List<Color> distributedColorSpectrum(int numberOfSamples) {
		return distributedColorSpectrum(START_COLOR, END_COLOR, numberOfSamples);
	}
	
	public static List<Color> distributedColorSpectrumNew(int sz){
		List<Color> lst = new ArrayList<Color>();
		
		// Adding the golden-ratio fraction each time keeps successive hues far apart: starting
		// from 0.8 the first three are about 0.418, 0.036 and 0.654.
		final float g = 0.618034f;
		float nextHue = 0.8f;
		
		List<Float> nextHues = new ArrayList<Float>();
		int i = 1;
		while (nextHues.size() < sz) {
			nextHue = (nextHue + g) % 1;
			nextHues.add(Float.valueOf(nextHue));
		}
		
		Collections.sort(nextHues);
		i = 0;
		for (Float hue: nextHues) {
			// Hues are sorted first, then saturation cycles through 0.2, 0.5 and 0.8 so
			// neighbouring hues still differ; brightness is fixed at 0.45.
			float sat = .2f + (i % 3) * .3f;
			Color c = Color.getHSBColor(hue, sat, .45f);
			lst.add(c);
			i++;
		}
		
		return lst;
	}
	
	public static List<Color> distributedColorSpectrumBright(int numberOfSamples) {
		return distributedColorSpectrum(Color.RED, Color.BLUE, numberOfSamples);
	}
	
	public static float getHueFromSpectrum(float hueOffset, Color startColor, Color endColor) {
		float[] startHsb = new float[3];
		float[] endHsb = new float[3];

		startHsb = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
		endHsb = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);
		
		// The hue distance is taken going upward around the circle, wrapping a negative difference
		// into the range 0 to 1.
		float hueDelta = endHsb[0] - startHsb[0];
		if (hueDelta < 0) {
			hueDelta = 1.0f + hueDelta;
		}
		
		// The offset is capped at the end hue: from red (0) to blue (about 0.667), an offset of
		// 0.5 gives 0.5 and an offset of 0.9 gives about 0.667.
		return (startHsb[0] + Math.min(hueDelta, hueOffset)) % 1.0f;
	}
	
	public static void main(String[] args) {
		final List<Color> colors = distributedColorSpectrum(255);
		JFrame main = new JFrame();
		main.setLayout(new BorderLayout());
		JPanel jp = new JPanel() {
			@Override
			public void paint(final Graphics g) {
				// Each of the 255 bands gets an equal whole-pixel height, so in a 400-pixel panel
				// each band is 1 pixel tall.
				int r = getHeight() / 255;
				int y = 0;
				for (int i = 0 ; i < 255; i++) {
					g.setColor(colors.get(i).brighter().brighter());
					g.fillRect(0, y, getWidth(), r);
					y += r;
				}
			}
		};
		
		main.add(jp);
		main.setSize(new Dimension(20, 400));
		main.setVisible(true);
	}
}
