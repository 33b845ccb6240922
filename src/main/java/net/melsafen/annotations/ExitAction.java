package net.melsafen.annotations;

import android.app.Activity;

/**
 * Marker target of a MenuItem: GridMenuActivity finishes itself instead of starting it, so it is
 * never launched and needs no manifest entry.
 */
public final class ExitAction extends Activity {
}
