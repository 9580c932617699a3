/*
 * Shows one screen at a time inside a StackPane, loading each screen's FXML on first request and
 * caching the loaded root node by name. setScreen fades the whole pane out and leaves the actual
 * swap to a ScreenSwitchHandler attached to the end of that fade. The handler then fades the pane
 * back in. When the pane is still empty, setScreen adds the screen and fades it in directly.
 */
package app.ui;

import java.util.HashMap;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class ScreenManager extends StackPane {
    
    static private Logger logger = org.apache.log4j.Logger.getLogger(ScreenManager.class);
    
    /**
     * Cache of loaded screen roots keyed by screen name; it is package-visible so
     * ScreenSwitchHandler can fetch the node it has to show.
     */
    HashMap screens = new HashMap();
    
    
    private boolean loadScreen(String screenName, String resource) {
    	try {
    		FXMLLoader myLoader = new FXMLLoader(getClass().getResource(resource));
    		Parent loadScreen = myLoader.load();
    		// The FXML's controller must be a ScreenController; a missing controller or an
    		// unreadable resource throws, which is logged and reported as false, so nothing is
    		// cached for that name.
    		ScreenController screenController = myLoader.getController();
    		screenController.setScreenParent(this);
    		screens.put(screenName, loadScreen);
    		return true;
    	}
    	catch (Exception e) {
            logger.error( e.getMessage());
    		return false;
    	}
    }
    
    
    public final boolean setScreen(final String name){
        if(screens.get(name) == null){ 
            // Only uncached names are loaded; the name becomes a resource file under a fixed view
            // folder, so setScreen("main") loads main.fxml from there.
            final String screen = "/uk/co/gallenix/view/" +name + ".fxml";
            if(!loadScreen(name, screen)){
                return false;
            }
        }
        final DoubleProperty opacity = opacityProperty();
            //A screen is already shown: fade it out before switching
            if(!getChildren().isEmpty()){ 
            // Fades out over 1000 ms, and the handler on the last key frame swaps the child only
            // once opacity reaches 0, so this method returns true before the new screen is
            // visible.
            Timeline fade = new Timeline(
                new KeyFrame(Duration.ZERO,new KeyValue(opacity, 1.0)),
                new KeyFrame(new Duration(1000),  new ScreenSwitchHandler(this, name, opacity), 
                            new KeyValue(opacity, 0.0)));
            fade.play();
 
        } else {
            // Opacity is zeroed before the add so the first screen does not appear at full opacity
            // before its 500 ms fade-in starts.
            setOpacity(0.0);
            ((ObservableList) getChildren()).add(screens.get(name));       
            Timeline fade = new Timeline(
                    new KeyFrame(Duration.ZERO,new KeyValue(opacity, 0.0)),
                new KeyFrame(new Duration(500),new KeyValue(opacity, 1.0)));
            fade.play();
        }
        return true;
    } 

    
    /**
     * Drops only the cache entry; a screen currently displayed stays in the pane, and the next
     * setScreen with that name loads it again from FXML.
     */
    public final boolean unloadScreen(String name){
        if(screens.remove(name) == null){
            logger.error( "Method : unloadScreen() screen does not exist");
            return false;
        } else {
            return true;
        }
    }

}
