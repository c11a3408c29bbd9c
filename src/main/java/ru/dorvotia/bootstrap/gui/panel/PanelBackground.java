/*
 * Paints the whole window backdrop: a black rounded rectangle, the background image stretched over
 * the panel, and the logo centered near the top. As the frame's content pane with a null layout,
 * it holds sibling panels that set their own bounds and draw over this painting.
 */
package ru.dorvotia.bootstrap.gui.panel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import lombok.Getter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.FrameController;
import ru.dorvotia.bootstrap.gui.panel.background.BorderBackground;
import ru.dorvotia.bootstrap.util.ResourcesUtils;

@Getter
public class PanelBackground extends AbstractPanel {
	
	private final BufferedImage imageLogo;
	private final BufferedImage imageBackground;
	
	public PanelBackground(FrameController frameController) {
		super(frameController);
		setBackground(null);
		setBorder(new BorderBackground());
		setLayout(null);
		imageLogo = ResourcesUtils.getOrCreateBufferedImage("/assets/images/logo.png");
		imageBackground = ResourcesUtils.getOrCreateBufferedImage("/assets/images/background.png"); 
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D)g.create();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(Color.BLACK);
		// Arcs of 74 px round the corners. The image is then drawn over the full bounds, so the
		// corners stay rounded only where the image itself is transparent.
		g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 74, 74);
		g2d.drawRoundRect(0, 0, getWidth(), getHeight(), 74, 74);
		g2d.drawImage(imageBackground, 0, 0, getWidth(), getHeight(), this);
		
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int logoWidth = Bootstrap.getEnvironment().getLogoWidth();
		int logoHeight = Bootstrap.getEnvironment().getLogoHeight();
		
		// The logo is centered horizontally; for example, a panel width of 800 and a logo width of
		// 300 give x = 400 - 150 = 250. Its top edge is fixed at 45 px.
		g2d.drawImage(imageLogo, getWidth() / 2 - logoWidth / 2, 45, logoWidth, logoHeight, this);
		
		// Disposing the copy made by create keeps these hints from reaching other painting.
		g2d.dispose(); 
	}
}
