/*
 * Builds and shows the launcher's window: an undecorated, fixed-size, transparent JFrame whose
 * content pane is a PanelBackground, with header, progress and social panels placed on it by
 * absolute bounds. The title and size come from Bootstrap's environment. The constructor does all
 * the work in order: createFrame sets the macOS dock icon and configures the frame, the panels are
 * built with a reference back to this controller, and only then is the frame packed, centered and
 * shown. Lombok getters expose the frame and panels, so other code can reach PanelProgress to
 * report status.
 */
package ru.dorvotia.bootstrap.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import lombok.Getter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.gui.component.FrameDragListener;
import ru.dorvotia.bootstrap.gui.panel.PanelBackground;
import ru.dorvotia.bootstrap.gui.panel.PanelHeader;
import ru.dorvotia.bootstrap.gui.panel.PanelProgress;
import ru.dorvotia.bootstrap.gui.panel.PanelSocial;
import ru.dorvotia.bootstrap.util.OSUtils;
import ru.dorvotia.bootstrap.util.ResourcesUtils;

@Getter
public class FrameController {

	private final JFrame frame;
	private final PanelBackground panelBackground;
	private final PanelHeader panelHeader;
	private final PanelProgress panelProgress;

	public FrameController() {
		frame = createFrame();
		// The content pane is assigned inside the expression so the final panelBackground field
		// exists before the child panels are added to it; its null layout leaves placement to each
		// child's setBounds.
		frame.setContentPane(panelBackground = new PanelBackground(this));
		panelHeader = new PanelHeader(this);
		panelProgress = new PanelProgress(this);

		panelBackground.add(panelHeader);
		panelBackground.add(panelProgress);
		panelBackground.add(new PanelSocial(this));

		// Showing comes last so pack runs with every panel in place; because the frame has a
		// preferred size, pack sizes it to the configured width and height.
		showFrame();
	}

	private void showFrame() {
		frame.pack();
		// Centering on the screen needs the size that pack has just computed.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	private JFrame createFrame() {
		// The dock icon is set before any window appears; on other systems the call returns at
		// once.
		setupMacOSDockIcon();
		JFrame frame = new JFrame();
		frame.setTitle(Bootstrap.getEnvironment().getFrameTitle());
		frame.setName(Bootstrap.getEnvironment().getFrameTitle());
		frame.setPreferredSize(new Dimension(
				Bootstrap.getEnvironment().getFrameWidth(),
				Bootstrap.getEnvironment().getFrameHeight()));
		frame.setIconImage(ResourcesUtils.getOrCreateBufferedImage("/assets/icons/icon.png"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Undecorated must be set before the frame is displayable, and a background with alpha 0
		// lets the desktop show through outside the rounded shape painted by PanelBackground.
		frame.setUndecorated(true);
		frame.setResizable(false);
		frame.setBackground(new Color(0, 0, 0, 0));
		
		// With no title bar, this listener is the only way to move the window, so it needs both
		// click and motion events.
		FrameDragListener frameDragListener = new FrameDragListener(frame);
		frame.addMouseListener(frameDragListener);
		frame.addMouseMotionListener(frameDragListener);
		
		return frame;
	}
	
	/**
	 * Reflection keeps the code free of compile-time references to java.awt.Taskbar and
	 * com.apple.eawt.Application. It tries Taskbar first and falls back to eawt. Listed failures
	 * are printed and not thrown.
	 */
	public static void setupMacOSDockIcon() {
		if (!OSUtils.isMacOS()) return;
	    try {
	        // The icon is read from the classpath; requireNonNull makes a missing resource fail
	        // here rather than inside ImageIO.read.
	        Image dockImage = ImageIO.read(Objects.requireNonNull(OSUtils.class.getResource("/assets/icons/icon.png")));
	        
	        // Сначала пытаемся Taskbar API через reflection
	        try {
	            Class<?> taskbarClass = Class.forName("java.awt.Taskbar");
	            Method isTaskbarSupported = taskbarClass.getMethod("isTaskbarSupported");
	            boolean taskbarSupported = (boolean) isTaskbarSupported.invoke(null);
	            
	            if (taskbarSupported) {
	                Object taskbar = taskbarClass.getMethod("getTaskbar").invoke(null);
	                // Taskbar.Feature.ICON_IMAGE получаем через reflection
	                Class<?> featureClass = Class.forName("java.awt.Taskbar$Feature");
	                // The enum constant is looked up by name because its type is only known at
	                // runtime.
	                Object iconImageFeature = Enum.valueOf(featureClass.asSubclass(Enum.class), "ICON_IMAGE");
	                Method isSupported = taskbarClass.getMethod("isSupported", featureClass);
	                
	                if ((boolean) isSupported.invoke(taskbar, iconImageFeature)) {
	                    taskbarClass.getMethod("setIconImage", Image.class).invoke(taskbar, dockImage);
	                }
	                // Once Taskbar reports support, the method stops here even if ICON_IMAGE is
	                // unsupported, so eawt is never tried in that case.
	                return;
	            }
	        } catch (ClassNotFoundException ex) {
	            // Taskbar недоступен
	        }
	        // Иначе пытаемся com.apple.eawt через reflection
	        Class<?> appClass = Class.forName("com.apple.eawt.Application");
	        // Reached only when the Taskbar class is absent or isTaskbarSupported returned false.
	        Method getApplication = appClass.getMethod("getApplication");
	        Object application = getApplication.invoke(null);
	        Method setDockIconImage = appClass.getMethod("setDockIconImage", Image.class);
	        setDockIconImage.invoke(application, dockImage);
	    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
              | InvocationTargetException | ClassNotFoundException | IOException
              | UnsupportedOperationException ex) {
	        // A reflection or image-loading failure only prints a stack trace, and the window is
	        // still created without a dock icon.
	        ex.printStackTrace();
	    }
	}

}
