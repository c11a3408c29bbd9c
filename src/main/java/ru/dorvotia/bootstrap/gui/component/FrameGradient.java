/*
 * Builds a diagonal gradient from (0,0) to (width,height) with the stop fractions and colors from
 * the environment; the two arrays must be the same length, with fractions increasing within 0..1,
 * as LinearGradientPaint requires.
 */
package ru.dorvotia.bootstrap.gui.component;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;

import ru.dorvotia.bootstrap.Bootstrap;

public class FrameGradient {
	
	public static LinearGradientPaint createLinear(int width, int height) {
		Point2D startPoint = new Point2D.Float(0, 0);
		Point2D endPoint = new Point2D.Float(width, height);
		float[] fractions = Bootstrap.getEnvironment().getFrameGradientFractions().clone();
		Color[] colors = Bootstrap.getEnvironment().getFrameGradientColors().clone();
		return new LinearGradientPaint(startPoint, endPoint, fractions, colors);
	}
}
