/*
 * A bottom row of centered link buttons, 60 px above the frame's lower edge. Each of the four
 * configured URLs that is not blank and not "none" gets a button, and clicking it opens that URL
 * in the system browser.
 */
package ru.dorvotia.bootstrap.gui.panel;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.FrameController;
import ru.dorvotia.bootstrap.gui.panel.social.ButtonSocialNetworkLink;
import ru.dorvotia.bootstrap.util.OSUtils;

public class PanelSocial extends AbstractPanel {
	
	public PanelSocial(FrameController frameController) {
		super(frameController);
		setBackground(null);
		
		setOpaque(false);
		setLayout(createLayoutManager());
		setBounds(5, Bootstrap.getEnvironment().getFrameHeight() - 60, Bootstrap.getEnvironment().getFrameWidth() - 20, 25);
		
		addSocialButton("vk", Bootstrap.getEnvironment().getSocialVkUrl());
		addSocialButton("discord", Bootstrap.getEnvironment().getSocialDiscordUrl());
		addSocialButton("youtube", Bootstrap.getEnvironment().getSocialYoutubeUrl());
		addSocialButton("telegram", Bootstrap.getEnvironment().getSocialTelegramUrl());

		// With no usable URLs the row is hidden entirely.
		if (getComponentCount() == 0)
			setVisible(false);
	}
	
	private LayoutManager createLayoutManager() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER);
		flowLayout.setVgap(0);
		// Buttons are 15 px apart, with no vertical gap so they fit the 25 px height.
		flowLayout.setHgap(15);
		flowLayout.setAlignOnBaseline(false);
		return flowLayout;
	}

	private void openConfiguredLink(String link) {
		// The link is checked again at click time with the same rule used when the button was
		// added.
		if (!isEnabledLink(link))
			return;

		OSUtils.openLinkInSystemBrowser(link);
	}

	private void addSocialButton(String type, final String link) {
		if (!isEnabledLink(link))
			return;

		// The anonymous subclass captures this button's own link, so each button opens its own
		// URL.
		add(new ButtonSocialNetworkLink(type) {

			@Override
			public void mouseClicked(MouseEvent e) {
				openConfiguredLink(link);
			}
		});
	}

	private boolean isEnabledLink(String link) {
		// Trimming means " none " and whitespace-only strings also count as disabled, and the
		// "none" test ignores case.
		return link != null && !link.trim().isEmpty() && !"none".equalsIgnoreCase(link.trim());
	}

}
