package ru.dorvotia.bootstrap.gui.panel.header;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import ru.dorvotia.bootstrap.util.ResourcesUtils;

/**
 * 48x48 image button, unless a subclass sets another size, whose subclasses supply only
 * mouseClicked. Both images come from the type: type "x" loads "/assets/buttons/button-x.png" and
 * "/assets/buttons/button-x-hover.png".
 */
public abstract class ButtonControl extends JComponent implements MouseListener {

    private final BufferedImage imageRegular;
    private final BufferedImage imageHover;
    private boolean hovered;

    public ButtonControl(String type) {
        hovered = false;

        setPreferredSize(new Dimension(48, 48));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        imageRegular = ResourcesUtils.getOrCreateBufferedImage("/assets/buttons/button-" + type + ".png");
        imageHover = ResourcesUtils.getOrCreateBufferedImage("/assets/buttons/button-" + type + "-hover.png");
        addMouseListener(this);
    }

    @Override
    public abstract void mouseClicked(MouseEvent e);

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D graphics2D = (Graphics2D) g.create();
        graphics2D.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION, RenderingHints
                        .VALUE_INTERPOLATION_BILINEAR
        );
        // Images are scaled to the button's size whatever their pixel size, and the bilinear hint
        // smooths that scaling.
        graphics2D.drawImage((hovered ? imageHover : imageRegular), 0, 0, getWidth(), getHeight(), null);
        graphics2D.dispose();
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Entering and leaving flip the flag, and repaint swaps the image.
        hovered = true;
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovered = false;
        repaint();
    }


}
