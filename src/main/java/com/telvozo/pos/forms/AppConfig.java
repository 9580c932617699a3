/*
 * Holds settings in memory as Properties and moves them to and from one file in the user's home by
 * default. load replaces every in-memory value with the file's, or with none when the file does
 * not exist, and save writes all of them back, replacing the file. getProperty gives null for a
 * key neither loaded nor set.
 */
package com.telvozo.pos.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The POS settings, kept in a properties file (by default ~/unicentaopos.properties). */
public class AppConfig {

    private final File configfile;
    private final Properties properties = new Properties();

    public AppConfig() {
        this(new File(System.getProperty("user.home"), "unicentaopos.properties"));
    }

    public AppConfig(File configfile) {
        this.configfile = configfile;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /** Reads the file; a file not written yet leaves no settings. */
    public void load() throws IOException {
        // Clearing first means keys removed from the file do not survive a reload.
        properties.clear();
        if (configfile.exists()) {
            try (InputStream in = new FileInputStream(configfile)) {
                properties.load(in);
            }
        }
    }

    public void save() throws IOException {
        try (OutputStream out = new FileOutputStream(configfile)) {
            properties.store(out, "POS settings");
        }
    }
}
