package ru.dorvotia.bootstrap.util;

import javax.swing.JOptionPane;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.FrameController;

public class MessageUtils {

    /**
     * Shows an error dialog over the program's window (centred on the screen before there is one)
     * and returns once the user has closed it.
     */
    public static void printError(String title, String message) {
        FrameController frameController = Bootstrap.getFrameController();
        JOptionPane.showMessageDialog(
                frameController != null ? frameController.getFrame() : null,
                message,
                title,
                JOptionPane.ERROR_MESSAGE
        );
    }
}
