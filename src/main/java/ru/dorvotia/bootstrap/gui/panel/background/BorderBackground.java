/*
 * Paints a rounded, antialiased gradient outline as a Swing border. The gradient, stroke, hints
 * and 5-pixel insets are built once in the constructor. The gradient is sized from the
 * environment's frame width and height rather than from the component being painted, so every
 * component using this border shares the frame's gradient coordinates. paintBorder strokes one
 * round rectangle from the graphics origin, and both getBorderInsets forms return the same shared
 * Insets.
 */
package ru.dorvotia.bootstrap.gui.panel.background;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

import lombok.Getter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.component.FrameGradient;

public class BorderBackground extends AbstractBorder {

    @Getter
    private final LinearGradientPaint linearGradientPaint;

    @Getter
    private final Insets insets;

    @Getter
    private final BasicStroke stroke;

    @Getter
    private final RenderingHints hints;

    public BorderBackground() {
        // The gradient spans the frame's full size, so the colours along the outline follow frame
        // coordinates, not the painted component's size.
        this.linearGradientPaint = FrameGradient.createLinear(Bootstrap.getEnvironment().getFrameWidth(), Bootstrap.getEnvironment().getFrameHeight());
        this.insets = new Insets(5, 5, 5, 5);
        this.stroke = new BasicStroke(5.0F);
        this.hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints
                .VALUE_ANTIALIAS_ON);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        return getBorderInsets(c);
    }

    @Override
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        // The stroke is centred on its path, so it reaches 2.5 pixels to either side. The
        // rectangle runs from 2.5 to width - 2.5, so the outer edge of the 5-pixel line lands
        // exactly on 0 and on width, filling the 5-pixel inset. The two 60 values are the corner
        // arc width and height.
        RoundRectangle2D.Double roundRectangle = new RoundRectangle2D.Double(
                insets.top / 2.0, insets.top / 2.0,
                width - stroke.getLineWidth(), height - stroke.getLineWidth(),
                60, 60
        );

        Graphics2D graphics2D = (Graphics2D) graphics;
        graphics2D.setPaint(linearGradientPaint);
        graphics2D.setRenderingHints(hints);
        graphics2D.setStroke(stroke);
        graphics2D.draw(new Area(roundRectangle));
    }
}
