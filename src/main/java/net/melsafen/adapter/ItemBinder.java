/*
 * Binds one list item onto its row view and names the layout resource that rows are inflated from.
 */
package net.melsafen.adapter;

import android.view.View;

public interface ItemBinder<T> {
	void bindItem(T item, View conView);

	int layoutId();
}
