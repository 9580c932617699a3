package com.telvozo.pos.forms;

import java.io.IOException;
import java.io.UncheckedIOException;

public class AppLocal {

    public static final AppLocal licenseText = new AppLocal();

    /** The installation's licence ID, property license.id of the POS settings file. */
    public String getLicenseID() {
        AppConfig config = new AppConfig();
        try {
            config.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config.getProperty("license.id");
    }
}
