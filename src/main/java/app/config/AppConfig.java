/*
 * Holds a named configuration with a mutable value, its preference store, and a shared static
 * instance slot.
 */
package app.config;

import net.grandcentrix.tray.AppPreferences;

public class AppConfig {

    public static AppConfig instance;

    public final String name;

    public String value;

    public AppPreferences preferences;

    public AppConfig(String name) {
        this.name = name;
    }
}
