package app.ui;

/** A controller of a screen that the ScreenManager loads */
public interface ScreenController {

    void setScreenParent(ScreenManager screenPage);

}
