package net.melsafen.annotations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class GridMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass().getAnnotation(GridMenuConfig.class).windowFeature() == -1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(getClass().getAnnotation(GridMenuConfig.class).layoutId());
        } else {
            if (requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)) {
                setContentView(getClass().getAnnotation(GridMenuConfig.class).layoutId());
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        getClass().getAnnotation(GridMenuConfig.class).windowFeature());
            } else {
                setContentView(getClass().getAnnotation(GridMenuConfig.class).layoutId());
            }
        }
        if (getClass().getAnnotation(GridMenuConfig.class).fullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setHeaderImage(getClass().getAnnotation(GridMenuConfig.class).headerImageRes());
        setupHelpButton();

        // Must run before setupGrid, because the adapter reads these lists as soon as the grid
        // binds.
        loadItems();

        setupGrid((GridView) findViewById(getClass().getAnnotation(GridMenuConfig.class).gridViewId()));

        setupContent(savedInstanceState);
    }

    protected void setupGrid(GridView grid) {
        grid.setAdapter(
                new GridAdapter(this, getClass().getAnnotation(GridMenuConfig.class).itemLayoutRes()));
    }

    protected abstract void setupContent(Bundle savedInstanceState);

    /**
     * Fills four parallel lists in which index i describes the same visible entry. Entries
     * filtered out by their condition do not appear at all.
     */
    private void loadItems() {
        MenuItem[] menuItems = getClass().getAnnotation(MenuItemsConfig.class).items();
        itemIds = new ArrayList<Integer>();
        itemTitles = new ArrayList<Integer>();
        itemFinishAfter = new ArrayList<Boolean>();
        itemTargets = new ArrayList<Class<? extends Activity>>();

        for (int i = 0; i < menuItems.length; i++) {
            MenuItem menuItem = menuItems[i];
            // conditionResId must name a boolean resource. A false value drops the entry.
            if ((-1 == menuItem.conditionResId()) || getResources().getBoolean(menuItem.conditionResId())) {
                itemIds.add(menuItem.itemId());
                itemTitles.add(menuItem.titleId());
                // The finishAfter flag is stored in itemFinishAfter and reaches ItemClickListener as
                // finishAfter.
                itemFinishAfter.add(menuItem.finishAfter());
                itemTargets.add(menuItem.targetActivity());
            }
        }
    }

    protected void setupHelpButton() {
        // Set help. Hide help button if no help id provided
        final int helpId = getClass().getAnnotation(GridMenuConfig.class).helpId();
        // When helpButtonId is set, the view must exist in the layout.
        if (getClass().getAnnotation(GridMenuConfig.class).helpButtonId() != -1) {
            View btnHelp = findViewById(getClass().getAnnotation(GridMenuConfig.class).helpButtonId());
            if (helpId == -1) {
                btnHelp.setVisibility(View.GONE);
            } else {
                btnHelp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // getHelpActivity returns null here, so a subclass that sets helpId must
                        // override it.
                        Intent i = new Intent(getBaseContext(), getHelpActivity());
                        i.putExtra("helpId", helpId);
                        startActivity(i);
                    }
                });
            }
        }
    }

    protected void setHeaderImage(int res) {
        ImageView imageView = (ImageView) findViewById(getClass().getAnnotation(GridMenuConfig.class).headerImageId());

        if (imageView != null && res != -1) {
            imageView.setImageResource(res);
        }
    }

    protected class ItemClickListener implements View.OnClickListener {

        private final int itemId;
        private final boolean finishAfter;

        public ItemClickListener(int itemId, boolean finishAfter) {
            this.itemId = itemId;
            this.finishAfter = finishAfter;
        }

        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(View view) {
            // Linear search by itemId. The first match wins, so duplicate itemIds all act like the
            // first one.
            for (int i = 0; i < itemIds.size(); i++) {
                // The Integer is unboxed here, so this compares values rather than references.
                if (itemIds.get(i) == itemId) {
                    // A target of ExitAction only finishes this activity and starts nothing.
                    if (ExitAction.class.equals(itemTargets.get(i))) {
                        finish();

                    } else {
                        Intent intent = new Intent(getBaseContext(), itemTargets.get(i));
                        startActivity(intent);

                        // Should this activity be closed now?
                        if (finishAfter) {
                            finish();
                        }
                    }
                    break;
                }
            }
        }

    }

    protected List<Integer> itemIds;

    protected List<Integer> itemTitles;

    protected List<Boolean> itemFinishAfter;

    protected List<Class<? extends Activity>> itemTargets;

    protected Class<? extends Activity> getHelpActivity() {
        return null;
    }

    public class GridAdapter extends BaseAdapter {

        Context context;

        int layoutRes;

        public GridAdapter(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return itemIds.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            // Entries are identified by their index into the parallel lists.
            return position;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
         * <p/>
         * You can make use of the convertView to have a recycled view on which you only need to change
         * the content. The convertView is guaranteed to be of the same type that is returned by
         * getViewTypeCount() with the same viewType as requested.
         *
         * @param position    The position of the item within the adapter's data set of the item whose view
         *                    we want.
         * @param convertView An old view to reuse, if possible. Note: You should check that this view is
         *                    non-null and of an appropriate type before using. If it is not possible to convert
         *                    this view to display the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemView;
            // Reuses recycled views. The item layout's root must be a LinearLayout.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = (LinearLayout) li.inflate(layoutRes, null, false);
            } else {
                itemView = (LinearLayout) convertView;
            }

            // The itemId is used as the icon's drawable id. The listener is replaced on each bind,
            // so a recycled view always opens its current entry.
            View icon = itemView.findViewById(GridMenuActivity.this.getClass().getAnnotation(GridMenuConfig.class).iconViewId());
            //noinspection deprecation
            icon.setBackgroundDrawable(
                    getResources().getDrawable(itemIds.get(position)));
            icon.setOnClickListener(
                    new ItemClickListener(itemIds.get(position), itemFinishAfter.get(position)));

            int titleViewId = GridMenuActivity.this.getClass().getAnnotation(GridMenuConfig.class).titleViewId();
            // A titleViewId of -1 skips titles. Otherwise every shown entry needs a real titleId,
            // because the default of -1 is not a resource.
            if (titleViewId != -1) {
                TextView textView = (TextView) itemView.findViewById(titleViewId);
                textView.setText(
                        getResources().getText(
                                itemTitles.get(position)));
            }
            return itemView;
        }
    }

}
