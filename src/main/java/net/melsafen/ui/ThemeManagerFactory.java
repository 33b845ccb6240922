/*
 * Lazily creates one ThemeManager from the class name under "class" in a properties resource,
 * using its no-argument constructor. On any failure it logs, returns null, and tries again on the
 * next call.
 */
package net.melsafen.ui;

import android.util.Log;

import java.util.Properties;

public class ThemeManagerFactory {

	private static ThemeManager themeManager;

	public static ThemeManager getThemeManager() {
		if (themeManager == null) {
			try {
				Properties props = new Properties();
				props.load(ThemeManagerFactory.class
						.getResourceAsStream("/net/melsafen/ui/ThemeManager.properties"));
				Class<?> theClass = Class.forName((String) props.get("class"));
				themeManager = (ThemeManager) theClass.newInstance();
			} catch (Exception e) {
				Log.e("UIThemeManagerFactory", "Unabble to start ThemeManager",
						e);
			}
		}
		return themeManager;
	}
}
