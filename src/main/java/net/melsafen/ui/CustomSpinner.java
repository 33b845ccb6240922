/*
 * Spinner that replaces its drop-down with an ItemPickerDialog over a ListItem array and can
 * select items by id. setDataList must be called before any click or id lookup, because it stores
 * the array and installs an ArrayAdapter built from theme keys 7 and 24. The dialog reports the
 * chosen position back through onItemSelected, which moves the selection.
 */
package net.melsafen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class CustomSpinner extends Spinner implements ItemPickerDialog.SelectionListener {

    public ListItem[] dataList;
    public Context context;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Outside adapters are refused so that dataList and the adapter always hold the same
        // items; setDataList reaches the parent method through super.
        throw new IllegalStateException("Use setDataList");
    }

    public void setDataList(ListItem[] dataList) {
        this.dataList = dataList;
        super.setAdapter(new ArrayAdapter(context, ThemeManagerFactory.getThemeManager().getResourceId(7),
                ThemeManagerFactory.getThemeManager().getResourceId(24), dataList));
    }

    @Override
    public boolean performClick() {
        // Returning true consumes the click, so the parent's own popup never opens. A null prompt
        // gives the dialog a null title.
        new ItemPickerDialog(context, dataList, this, getPrompt() == null ? null : getPrompt().toString()).show();
        return true;
    }

    @Override
    public void onItemSelected(int position) {
        setSelection(position);
    }

    /**
     * Returns id of current item. If item is null, return null.
     * @see net.melsafen.ui.ListItem#getId()
     *
     * @return The id of the current item
     */
    public Long getSelectedId() {
        ListItem listItem = (ListItem) getSelectedItem();
        return listItem != null ? listItem.getId() : null;
    }

    /**
     * Sets current item with the id.
     * @see net.melsafen.ui.ListItem#getId()
     *
     * @param id The id of the item to be selected
     */
    public void setSelectedId(Long id) {
        // Linear scan where the first matching item wins. If no item has the id, the selection is
        // left unchanged. A null dataList, or an item whose id is null, throws.
        for (int i=0; i< dataList.length; i++) {
            if (dataList[i].getId().equals(id)) {
                setSelection(i);
                break;
            }
        }
    }

}
