package ru.dorvotia.bootstrap.gui.component;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import lombok.RequiredArgsConstructor;

/**
 * Moves an undecorated frame with the pointer: the point pressed on the frame stays under the
 * pointer while it is dragged.
 */
@RequiredArgsConstructor
public class FrameDragListener extends MouseAdapter {

	private final JFrame frame;
	private Point pressedPoint;

	@Override
	public void mousePressed(MouseEvent e) {
		pressedPoint = e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		frame.setLocation(e.getXOnScreen() - pressedPoint.x, e.getYOnScreen() - pressedPoint.y);
	}
}
