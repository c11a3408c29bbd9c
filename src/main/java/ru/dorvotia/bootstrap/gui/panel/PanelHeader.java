/*
 * A top strip holding a right-aligned close button, whose click ends the process with
 * System.exit(0). It sits at (5,20), is 48 px high and is 25 px narrower than the frame.
 */
package ru.dorvotia.bootstrap.gui.panel;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.FrameController;
import ru.dorvotia.bootstrap.gui.panel.header.ButtonControl;

public class PanelHeader extends AbstractPanel {

	public PanelHeader(FrameController frameController) {
		super(frameController);
		setOpaque(false);
		setLayout(createLayoutManager());
		setBackground(null);
		
		setBounds(5, 20, Bootstrap.getEnvironment().getFrameWidth() - 25, 48);
		
		add(new ButtonControl("close") {

			@Override
			public void mouseClicked(MouseEvent e) {
				System.exit(0);
			}
			
		});
	}
	
	private LayoutManager createLayoutManager() {
		// Right alignment with zero gaps puts the button flush against the strip's right edge.
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		flowLayout.setAlignOnBaseline(false);
		return flowLayout;
	}
}
