/*
 * A settings panel: its component, whether it was edited, and loading and saving its values in
 * AppConfig.
 */
package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;

import java.awt.Component;

public interface PanelConfig {

    boolean hasChanged();

    Component getConfigComponent();

    void loadProperties(AppConfig config);

    void saveProperties(AppConfig config);
}
