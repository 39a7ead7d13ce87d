/*
 * Provides an entry point whose main ignores its arguments and does nothing.
 */
package edu.cmu.casos.visualizer;

public class ImageBuilderConfig {
	public static void main(String[] args) {
	}
}
