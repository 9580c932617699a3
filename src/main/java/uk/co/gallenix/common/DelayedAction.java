package uk.co.gallenix.common;

import java.awt.Window;

import javafx.embed.swing.JFXPanel;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/** Closes the posApps dialog a while after its work is done */
public class DelayedAction {

    static final Logger logger = Logger.getLogger(DelayedAction.class);

    /** After the given seconds dispose of the dialog PosApps.showDialog opened (the one holding the JavaFX panel) */
    public void closePosApps(int seconds) {
        Timer timer = new Timer(seconds * 1000, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isDisplayable()
                        && ((JDialog) window).getContentPane().getComponentCount() > 0
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JFXPanel) {
                    logger.debug("Closing posApps");
                    window.dispose();
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

}
