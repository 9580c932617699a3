/*
 * Completes a screen switch when the fade-out timeline finishes by replacing the pane's bottom
 * child with the cached screen for the stored name. It then fades the manager back in over 800 ms.
 */
package app.ui;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.util.Duration;

final class ScreenSwitchHandler implements EventHandler {

    private String screenName;
    /**
     * This is the manager's own opacity property, so the fade-in applies to the whole pane.
     */
    private DoubleProperty opacity;
    private ScreenManager screenManager;

    ScreenSwitchHandler(ScreenManager screenManager, String screenName, DoubleProperty opacity) {
        this.screenManager = screenManager;
        this.screenName = screenName;
        this.opacity = opacity;
    }

    @Override
    public final void handle(Event t) {
        // setScreen schedules this only when the pane already has a child, which remove(0) needs;
        // any children above index 0 stay in place.
        screenManager.getChildren().remove(0);
        ((ObservableList) screenManager.getChildren()).add(0, screenManager.screens.get(screenName));

        Timeline fadeIn = new Timeline(
                new KeyFrame(Duration.ZERO,new KeyValue(opacity, 0.0)),
                 new KeyFrame(new Duration(800),new KeyValue(opacity, 1.0)));
        fadeIn.play();
    }
}
