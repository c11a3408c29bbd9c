/*
 * Drives the real window in this JVM with java.awt.Robot, using real mouse moves and clicks, then
 * polls until the window reflects them. All tests share one FrameController and one Robot, made
 * once. Order 1 checks the layout, dragging and the image placeholder, and order 2 clicks a social
 * button. Order 3 runs a whole update with no server, and closeErrorsUntil dismisses its error
 * dialogs as they appear.
 */
package ru.dorvotia.bootstrap.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.environment.BuildEnvironment;
import ru.dorvotia.bootstrap.gui.panel.PanelProgress;
import ru.dorvotia.bootstrap.gui.panel.PanelSocial;
import ru.dorvotia.bootstrap.service.UpdateService;
import ru.dorvotia.bootstrap.util.ResourcesUtils;

/**
 * The window in this JVM on the display (Xvfb on CI), with no update server running. The update
 * runs last, as it changes the window's labels.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WindowIT {

    @TempDir
    static Path home;
    static FrameController controller;
    static Robot robot;

    @BeforeAll
    static void openWindow() throws Exception {
        // Set before FrameController is built, so anything the window or update writes lands under
        // the temporary home.
        System.setProperty("user.home", home.toString());
        controller = new FrameController();
        robot = new Robot();
        // A 50 ms pause after each Robot event gives the event queue time to handle it before the
        // next one.
        robot.setAutoDelay(50);
        // The frame becomes visible asynchronously, so this polls instead of asserting at once.
        waitFor(() -> controller.getFrame().isShowing());
        robot.waitForIdle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 s in all. It then asserts once more, so a
        // timeout fails with the condition false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @Order(1)
    void theWindowOpensCentredWithItsPanelsAndMovesWhenDragged() throws Exception {
        JFrame frame = controller.getFrame();
        assertEquals("BlockHaven Boostrap", frame.getTitle());
        assertTrue(frame.isUndecorated());
        assertEquals(new Dimension(420, 500), frame.getSize());
        Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // A 420 by 500 frame that is centred has its top-left corner 210 left of and 250 above the
        // screen centre.
        assertEquals(new Point(centre.x - 210, centre.y - 250), frame.getLocationOnScreen());

        assertEquals(197, controller.getPanelBackground().getImageLogo().getWidth());
        // labelStatus is private and holds the status text itself, so it is read by reflection and
        // compared as a String.
        Field status = PanelProgress.class.getDeclaredField("labelStatus");
        status.setAccessible(true);
        assertEquals("Поиск обновлений", status.get(controller.getPanelProgress()));
        assertEquals(1, controller.getPanelHeader().getComponentCount(), "the close button");
        assertEquals(3, socialPanel().getComponentCount(), "vk, discord, telegram");

        Point start = frame.getLocationOnScreen();
        // The drag presses at (100, 300) inside the frame and moves in two steps to (160, 340).
        // The pressed point stays under the pointer, so the frame ends up 60 right and 40 down.
        robot.mouseMove(start.x + 100, start.y + 300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(start.x + 130, start.y + 320);
        robot.mouseMove(start.x + 160, start.y + 340);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Point moved = new Point(start.x + 60, start.y + 40);
        // Polled because the frame is relocated on the event thread, after the Robot events have
        // been handled.
        waitFor(() -> frame.getLocationOnScreen().equals(moved));
    }

    @Test
    @Order(1)
    void anImageThatNoReaderKnowsIsThePlaceholder() {
        // "/hosts" is a resource that no image reader accepts, so a 1-pixel-wide placeholder comes
        // back instead of an exception.
        assertEquals(1, ResourcesUtils.getOrCreateBufferedImage("/hosts").getWidth());
    }

    static Container socialPanel() {
        // Found by type rather than index, so the order of the background panel's children doesn't
        // matter.
        return (Container) Arrays.stream(controller.getPanelBackground().getComponents())
                .filter(component -> component instanceof PanelSocial).findFirst().orElseThrow();
    }

    /**
     * This display has no browser: the failure that comes back from the desktop is printed, and the
     * window goes on.
     */
    @Test
    @Order(2)
    void aSocialButtonClickGoesToTheSystemBrowser() throws Exception {
        // Index 0 is the first social button, vk in the order the earlier count message lists.
        Component vk = socialPanel().getComponent(0);
        Point button = vk.getLocationOnScreen();

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.err;
        // System.err is swapped for a buffer so the printed stack trace can be read. Autoflush is
        // true so each print reaches the buffer.
        System.setErr(new PrintStream(printed, true));
        try {
            robot.mouseMove(button.x + vk.getWidth() / 2, button.y + vk.getHeight() / 2);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // The trace must pass through the desktop library's browse call. The assertion after
            // it shows the social panel's code printed it.
            waitFor(() -> printed.toString().contains("at ru.cyvovex.system.core.SystemActions.browse"));
        } finally {
            // Restored in finally, so a failed wait doesn't leave later tests printing into the
            // buffer.
            System.setErr(console);
        }
        assertTrue(printed.toString().contains("at ru.dorvotia.bootstrap.gui.panel.PanelSocial"), printed.toString());
        assertTrue(controller.getFrame().isShowing());
    }

    @Test
    @Order(3)
    void failedStagesShowTheirErrorsAndTheProgramStillEnds() throws Exception {
        UpdateService updateService = new UpdateService(controller.getPanelProgress());
        CountDownLatch ended = new CountDownLatch(1);
        updateService.setCallback(ended::countDown);
        // The update runs off this thread, and its dialogs block it until they are closed.
        // closeErrorsUntil therefore has to dismiss them while waiting for the callback.
        updateService.start();

        assertEquals(List.of("Произошла ошибка: Не удалось получить список обновлений.",
                "Произошла ошибка: Не удалось запустить лаунчер."), closeErrorsUntil(ended));
        // No domain answered, so the environment keeps its primary domain.
        assertEquals(BuildEnvironment.PRIMARY_DOMAIN, Bootstrap.getEnvironment().getHttpDomain(), "no domain answered");
    }

    /**
     * Closes each error dialog as the user would until the update's callback has run, and returns
     * their titles and messages.
     */
    public static List<String> closeErrorsUntil(CountDownLatch ended) throws Exception {
        List<String> errors = new ArrayList<>();
        // Up to 300 waits of 100 ms, about 30 s in all. Each wait that ends without the callback
        // is followed by a sweep of the open windows.
        for (int i = 0; i < 300 && !ended.await(100, TimeUnit.MILLISECONDS); i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // A message dialog's content pane holds the JOptionPane as its first child,
                    // and the pane's message is the text shown to the user.
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    errors.add(((JDialog) window).getTitle() + ": " + pane.getMessage());
                    // Disposed on the event thread and waited for, so the update's blocking dialog
                    // call returns and the update moves on to its next stage.
                    SwingUtilities.invokeAndWait(window::dispose);
                }
            }
        }
        // Fails if the 30 s ran out before the update ended and ran its callback.
        assertEquals(0, ended.getCount(), "the callback ran");
        return errors;
    }
}
