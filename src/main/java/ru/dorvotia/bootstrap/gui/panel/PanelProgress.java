/*
 * Draws update status: a status line, a 320x18 bar, a percentage label and a description, each
 * centered in a 350x250 area. The bar has two modes. While bouncing, a Swing Timer moves a fixed
 * 76 px segment back and forth every 10 ms. The first setProgress call switches to determinate
 * mode, where the filled width follows progress and the timer stops. The setters only store values
 * and request a repaint, and paintComponent draws from that stored state.
 */
package ru.dorvotia.bootstrap.gui.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.FrameController;
import ru.dorvotia.bootstrap.gui.component.FrameGradient;
import ru.dorvotia.bootstrap.util.ResourcesUtils;

public class PanelProgress extends AbstractPanel {
	
	private final Font labelStatusFont = ResourcesUtils.getOrCreateFont("Montserrat-Medium", 32f);
	private final Font labelPercentFont = ResourcesUtils.getOrCreateFont("Montserrat-ExtraBold", 32f);
	private final Font labelDescriptionFont = ResourcesUtils.getOrCreateFont("Montserrat-Medium", 16f);
	
	private final Color labelStatusColor = Color.WHITE;
	private final Color labelDescriptionColor = Bootstrap.getEnvironment().getLabelDescriptionColor();
	private final Color progressPercentGradientStartColor = Bootstrap.getEnvironment().getProgressPercentGradientStartColor();
	private final Color progressPercentGradientEndColor = Bootstrap.getEnvironment().getProgressPercentGradientEndColor();
	private final int progressPrefWidth = 320, progressPrefHeight = 18, progressBouncerPrefWidth = 76;
	private final int progressBarPosY = 102;
	
	private String labelStatus = "Поиск обновлений";
	private String labelPercent = "";
	private String labelDescription = "Это займет пару мгновений...";
	
	private double progress = 0;
	private boolean bouncing = false;
	private boolean bouncingReverse = false;
	private int bouncerPosX = 0;
	
	/**
	 * The segment moves 4 px per tick between offset 0 and 244 (320 - 76), where its right end
	 * meets the bar's edge, so one pass takes 61 ticks, about 0.61 s.
	 */
	private final Timer timer = new Timer(10, new AbstractAction() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!bouncingReverse) {
				bouncerPosX = Math.min(bouncerPosX + 4, 244);
				if (bouncerPosX == 244) bouncingReverse = true;
			} else {
				bouncerPosX = Math.max(bouncerPosX - 4, 0);
				if (bouncerPosX == 0) bouncingReverse = false;
			}
			repaint();
		}
	});

	public PanelProgress(FrameController frameController) {
		super(frameController);
		setOpaque(false);
		setLayout(null);
		setBackground(null);
		
		// x = frameWidth / 2 - 175 centers the 350 px panel.
		setBounds(Bootstrap.getEnvironment().getFrameWidth() / 2 - 175, 140, 350, 250);
		
		// The bar animates from the start until a real progress value arrives.
		setBouncing(true);
	}
	
	public void setBouncing(boolean bouncing) {
		this.bouncing = bouncing;
		
		// Reset on every switch because drawProgressBar adds bouncerPosX even in determinate
		// mode. A leftover offset would shift the filled bar.
		bouncerPosX = 0;
		
		if (bouncing) {
			// The timer is started only when idle, so repeated calls leave a running timer alone.
			if (!timer.isRunning()) {
				timer.start();
			}
		} else {
			timer.stop();
		}
	}
	
	public void setProgress(double progress) {
		if (bouncing) {
			setBouncing(false);
		}
		// The floor of 0.05 keeps a visible sliver of 16 px (320 * 0.05). The label uses the raw
		// argument, so 0.0 shows "0%" while the bar is drawn at 5%.
		this.progress = Math.max(progress, 0.05);
		
		// The cast truncates; for example, 0.456 becomes 45 and then "45%".
		setLabelPercent((int) (progress * 100) + "%");
	}
	
	public void setLabelStatus(String status) {
		labelStatus = status;
		repaint();
	}
	
	public void setLabelPercent(String percent) {
		labelPercent = percent;
		repaint();
	}
	
	public void setLabelDescription(String description) {
		labelDescription = description;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// The bar is painted first so the text draws over it; the y arguments are baselines,
			// with the status at 76 and the description at 210.
			drawProgressBar(g2d);
			drawCenteredString(g2d, labelStatus, labelStatusFont, labelStatusColor, 76);
			drawCenteredString(g2d, labelDescription, labelDescriptionFont, labelDescriptionColor, 210);
			drawProgressBarString(g2d);
		} finally {
			g2d.dispose();
		}

		
	}

	private void drawProgressBar(Graphics2D g2d) {
		// width / 2 - 160 centers the 320 px bar, giving x = 15 in a 350 px panel.
		int posX = getWidth() / 2 - 160;
		RoundRectangle2D.Double roundRectangle = new RoundRectangle2D.Double(posX, progressBarPosY, progressPrefWidth, progressPrefHeight, 18, 18);
		
		g2d.setColor(Color.BLACK);
		g2d.fill(new Area(roundRectangle));
		
		// While bouncing the width is fixed and bouncerPosX moves the bar. Otherwise the width
		// follows progress, e.g. 0.5 gives 160 px.
		int width = bouncing ? progressBouncerPrefWidth : (int) (progressPrefWidth * progress);
		RoundRectangle2D.Double roundRectangleProgress = new RoundRectangle2D.Double(posX + bouncerPosX, progressBarPosY, width, progressPrefHeight, 18, 18);
		// Gradient coordinates start at the panel origin, not at posX, so a point's color depends
		// on its absolute x and the bouncing segment changes color as it moves.
		g2d.setPaint(FrameGradient.createLinear(progressPrefWidth, progressPrefHeight));
		g2d.fill(new Area(roundRectangleProgress));
	}

	public void drawCenteredString(Graphics2D g2d, String text, Font font, Paint paint, int y) {
		// x = (width - text width) / 2; for example, a 350 px panel and 150 px of text give 100. y
		// is the baseline.
		FontMetrics metrics = g2d.getFontMetrics(font);
		g2d.setPaint(paint);
		g2d.setFont(font);
		g2d.drawString(text, 
				(getWidth() - metrics.stringWidth(text)) / 2,
				y);
	}
	
	private void drawProgressBarString(Graphics2D g2d) {
		FontMetrics metrics = g2d.getFontMetrics(labelPercentFont);
		g2d.setFont(labelPercentFont);
		// The start color sits at x = 280 and the end color at x = 0, so the text shades from the
		// end color on the left toward the start color on the right.
		g2d.setPaint(new GradientPaint(280f, 0f, progressPercentGradientStartColor, 0f, 0f,
				progressPercentGradientEndColor, false));
		g2d.drawString(labelPercent, 
				(getWidth() - metrics.stringWidth(labelPercent)) / 2, metrics.getHeight() + progressBarPosY + progressPrefHeight);
	}
}
