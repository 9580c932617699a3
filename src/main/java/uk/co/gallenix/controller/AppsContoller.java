/*
 * Screen controller with an empty initialize; it only stores the ScreenManager passed to
 * setScreenParent in its public controller field.
 */
package uk.co.gallenix.controller;

import app.ui.ScreenController;
import app.ui.ScreenManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AppsContoller implements ScreenController, Initializable {

    public ScreenManager controller;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void setScreenParent(ScreenManager screenPage) {
        controller = screenPage;
    }

}
