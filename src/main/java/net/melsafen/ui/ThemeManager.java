package net.melsafen.ui;

/**
 * Maps an integer key to a resource id for theme-dependent lookups.
 */
public interface ThemeManager {

	int getResourceId(int resourceKey);
}
