package ru.dorvotia.bootstrap.gui.panel.social;

import java.awt.Dimension;

import ru.dorvotia.bootstrap.gui.panel.header.ButtonControl;

/**
 * Image button of the 25 px high social row. Its images come from the type as ButtonControl's do:
 * type "vk" loads "/assets/buttons/button-vk.png" and "/assets/buttons/button-vk-hover.png".
 */
public abstract class ButtonSocialNetworkLink extends ButtonControl {

	public ButtonSocialNetworkLink(String type) {
		super(type);
		setPreferredSize(new Dimension(25, 25));
	}
}
