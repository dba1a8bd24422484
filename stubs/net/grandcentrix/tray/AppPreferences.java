// Stand-in for Tray's AppPreferences (not served on Maven Central): AppConfig only declares a
// field of this type, so the class is empty.
package net.grandcentrix.tray;

public class AppPreferences {
}
