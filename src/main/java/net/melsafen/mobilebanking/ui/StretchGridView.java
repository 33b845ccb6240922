/*
 * A GridView that can cap how many rows it shows, and that grows to its full content height when
 * its layout height is WRAP_CONTENT. Before each measure, fitRows compares the adapter's item
 * count with the row cap times the current column count. It then sets or clears a limit on the
 * adapter, which must be a LimitedListAdapter, and tells an optional listener. The cap comes from
 * the maxNumberOfRows XML attribute or from setMaxNumberOfRows.
 */
package net.melsafen.mobilebanking.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Field;

import net.melsafen.mobilebanking.adapter.LimitedListAdapter;

public class StretchGridView extends GridView {

    /**
     * Row cap; -1 turns off all limiting in fitRows.
     */
    private int maxRows = -1;
    /**
     * Column count from the last fitRows call; a change makes fitRows clear the adapter limit.
     */
    private int numColumns;
    private StretchGridListener listener;


	public interface StretchGridListener {
		void onReset();

		void onRowsChanged(int numRows);
	}

    /**
     * maxRows stays -1, no row limit, until setMaxNumberOfRows sets it.
     */
    public StretchGridView(Context context) {
        super(context);
    }

    public StretchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public StretchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

	public void setListener(StretchGridListener listener) {
		this.listener = listener;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The limit is applied before super.onMeasure, so the base measure sees the limited item
        // count.
        fitRows(maxRows);
        int expandSpec = (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
                ? View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST)
                : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * With 2 rows and 3 columns, the limit is 6. With 10 items, the adapter is limited to 6, and
     * onRowsChanged gets 6, an item count rather than a row count. With 4 items, the count is
     * under 6 but above 3, so it recurses with 4/3 = 1 row and limits to 3. With 3 or fewer items,
     * nothing is set.
     */
    private void fitRows(int numOfRows) {
        if (numOfRows == -1) return;

        int newColumnnumber = getNumColumnsCompat();
        // A non-positive column count, as before layout decides the columns, skips fitting for
        // this pass.
        if (newColumnnumber <= 0) return;
        if (newColumnnumber != numColumns){
	        numColumns = newColumnnumber;
			if (listener != null) listener.onReset();
			((LimitedListAdapter) this.getAdapter()).setLimit(null);
        }

        int limit = numOfRows * newColumnnumber;

        if(getAdapter().getCount() > limit) {
            numColumns = newColumnnumber;
	        if (listener != null) listener.onRowsChanged(limit);
            ((LimitedListAdapter) this.getAdapter()).setLimit(limit);
        } else if (getAdapter().getCount() < limit){
            if (getAdapter().getCount() > newColumnnumber){
                int newRow = (getAdapter().getCount() / newColumnnumber);
                numColumns = newColumnnumber;
                // Integer division can round down to 0 rows; this is forced up to 1.
                fitRows(newRow == 0 ? 1 : newRow);
            }
        }
    }

    /**
     * Matches the attribute by local name only, whatever its namespace; without it, maxRows stays
     * -1.
     */
    private void readAttributes(AttributeSet attrs){
        maxRows = -1;
        for(int i=0; i< attrs.getAttributeCount(); i++){
            if ("maxNumberOfRows".equals(attrs.getAttributeName(i))) {
                maxRows = +attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    /**
     * Passing -1 is ignored, so once a cap is set, this method cannot turn it off.
     */
    public void setMaxNumberOfRows(int numOfRows){
        if (numOfRows != -1)
            maxRows = numOfRows;
    }

    private int getNumColumnsCompat() {
        int columns = 1;
        // From Honeycomb on, getNumColumns is public API; earlier, the private mNumColumns of the
        // superclass is read by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	columns = getNumColumns();
		} else {

            // Pre Honeycomb: read the hidden field by reflection
           try {
				Field numColumnsField =
				getClass().getSuperclass().getDeclaredField("mNumColumns");
				numColumnsField.setAccessible(true);
				columns = numColumnsField.getInt(this);
			} catch (Exception e) {
			}
        }
        return columns;
    }
    
}
