/*
 * Base for the launcher panels: a JPanel that keeps the FrameController it belongs to, exposed
 * through a Lombok getter.
 */
package ru.dorvotia.bootstrap.gui.panel;

import javax.swing.JPanel;

import lombok.Getter;

import ru.dorvotia.bootstrap.gui.FrameController;

@Getter
public abstract class AbstractPanel extends JPanel {

	private final FrameController frameController;
	
	public AbstractPanel(FrameController frameController) {
		this.frameController = frameController;
	}
	
}
