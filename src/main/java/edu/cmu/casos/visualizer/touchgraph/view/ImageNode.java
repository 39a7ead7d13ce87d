package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageNode extends GridlineNode {
	
	private BufferedImage myImage = null;
	private double initTheta;
	private double initDistance;
	
	/**
	 * Fails with IllegalArgumentException if the file can't be read or decoded. The model end
	 * points are set to (0,0) and (width,height), so the image's diagonal is the node's starting
	 * extent.
	 */
	public ImageNode(String fileLocation) {
		super("", "", "");
		
		try {
			// If reading fails, the failure is reported with the file location. ImageIO also
			// returns null for formats it cannot decode, which is reported the same way.
			myImage = ImageIO.read(new File(fileLocation));
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read image: " + fileLocation, e);
		}
		if (myImage == null)
			throw new IllegalArgumentException("Cannot decode image: " + fileLocation);
		
		setX(0);
		setY(0);
		setX2(myImage.getWidth());
		setY2(myImage.getHeight());
		
		//Distance from the initial image origin to it's bottom right
		initDistance = Math.sqrt(Math.pow(myImage.getWidth(),2) + Math.pow(myImage.getHeight(), 2));
		// Angle of the diagonal measured from vertical, e.g. a 200x100 image gives atan(2) ≈ 1.107
		// rad.
		initTheta = Math.atan((double)myImage.getWidth()/myImage.getHeight());
	}
	
	/**
	 * Same measure for the current drawn points; with equal y values the double division gives
	 * infinity and atan gives ±π/2, or NaN if both differences are 0.
	 */
	public double calculateTheta() {
		return Math.atan((getDrawX2() - getDrawX())/(getDrawY2()- getDrawY()));
	}
	
	@Override
	public void paint(Graphics g, TouchgraphCanvas tgPanel) {
		this.tgPanel = tgPanel;
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setColor(Color.red);
        // Red square ends at the drawn start point (up and left of it); green square starts at the
        // drawn end point.
        g2d.fillRect((int)getDrawX() - 40,(int)getDrawY() - 40, 40, 40);
        g2d.setColor(Color.green);
        g2d.fillRect((int)getDrawX2(),(int)getDrawY2(), 40, 40);
        g2d.drawImage(scaleImage(myImage), (int)getDrawX(), (int)getDrawY(), null);
	}

	public BufferedImage scaleImage(BufferedImage initImage) {
		double width = Math.abs(getDrawX2() - getDrawX());
		double height = Math.abs(getDrawY2() - getDrawY());
		
		double realDistance = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		
		// Uniform scale, so the aspect ratio is kept: a 300x400 image (diagonal 500) drawn 150x200
		// apart gives 250/500 = 0.5. A zero scale would make a non-invertible transform, which
		// AffineTransformOp rejects, so 0.1 is used instead.
		double scale = realDistance/initDistance;
		if (scale == 0)
			scale = .1;
		
		AffineTransform at = new AffineTransform();
		at.scale(scale, scale);
		AffineTransformOp scaleOp = 
			new AffineTransformOp(at, 
	                 AffineTransformOp.TYPE_BILINEAR);
		return scaleOp.filter(initImage, null);
	}
}
