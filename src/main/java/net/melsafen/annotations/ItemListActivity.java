/*
 * Base for list screens configured by an ItemListConfig annotation: it shows Entity items from an
 * adapter the subclass builds, opens an item on tap and asks to delete it on long press. onCreate
 * sets up the title, layout, fullscreen mode, header image, help and action buttons and the list
 * view. It then calls setupContent and refreshList, so the adapter is built once the subclass has
 * prepared its data. selectedItem carries the tapped or long-pressed item to openItem and to the
 * delete confirmation. Dialog 1 confirms deletion, 2 reports a failed delete and 3 shows a general
 * error; while the confirmation is up the screen orientation may be locked, and each dialog button
 * unlocks it.
 */
package net.melsafen.annotations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import net.melsafen.database.entity.Entity;
import net.melsafen.ui.BaseDialog;

public abstract class ItemListActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * AbsListView lets the configured list view be a ListView or a GridView.
     */
    protected AbsListView listView;

    /**
     * Set by the click handlers and read later, when the confirm dialog's button is pressed.
     */
    protected Entity selectedItem;

    /**
     * Set on a long press; onPrepareDialog locks the orientation only when it is true.
     */
    protected boolean longPressed;

    /**
     * Replaced on each refreshList; the click handlers map a position to its Entity through it.
     */
    protected ArrayAdapter<? extends Entity> adapter;

    // UI elements
    private Button actionButton;

    protected ActionButtonListener buttonListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass().getAnnotation(ItemListConfig.class).windowFeature() == -1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(getClass().getAnnotation(ItemListConfig.class).layoutId());
        } else {
            if (requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)) {
                setContentView(getClass().getAnnotation(ItemListConfig.class).layoutId());
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        getClass().getAnnotation(ItemListConfig.class).windowFeature());
            } else {
                setContentView(getClass().getAnnotation(ItemListConfig.class).layoutId());
            }
        }
        if (getClass().getAnnotation(ItemListConfig.class).fullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Must exist before setupActionButton, which attaches it.
        buttonListener = new ActionButtonListener();

        // Set header image
        setHeaderImage(getClass().getAnnotation(ItemListConfig.class).headerImageRes());

        setupHelpButton();
        setupActionButton();

        // The list view must be found before refreshList, which sets its adapter on it.
        listView = (AbsListView) findViewById(getClass().getAnnotation(ItemListConfig.class).listViewId());

        // -1 keeps the list view's default selector.
        if (getClass().getAnnotation(ItemListConfig.class).selectorRes() != -1) {
            listView.setSelector(getClass().getAnnotation(ItemListConfig.class).selectorRes());
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        setupContent(savedInstanceState);
        // Runs after setupContent so createAdapter sees whatever the subclass prepared there.
        refreshList();
    }

    protected void setupActionButton() {
        actionButton = (Button) findViewById(getClass().getAnnotation(ItemListConfig.class).actionButtonId());
        // A layout without the action button skips it; the text comes from actionButtonTextRes.
        if (actionButton != null) {
            actionButton.setText(getString(getClass().getAnnotation(ItemListConfig.class).actionButtonTextRes()));
            actionButton.setOnClickListener(buttonListener);
        }
    }

    protected void setupHelpButton() {
        // Set help. Hide help button if no help id provided
        int helpButtonId = getClass().getAnnotation(ItemListConfig.class).helpButtonId();
        // -1 means the layout has no help button; otherwise a helpId of -1 hides it.
        if (helpButtonId != -1) {
            View btnHelp = findViewById(helpButtonId);
            final int helpId = getClass().getAnnotation(ItemListConfig.class).helpId();
            if (helpId == -1) {
                btnHelp.setVisibility(View.GONE);
            } else {
                btnHelp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getBaseContext(), getHelpActivity());
                        i.putExtra("helpId", helpId);
                        startActivity(i);
                    }
                });
            }
        }
    }

    protected void setHeaderImage(int res) {
        ImageView imageView = (ImageView) findViewById(getClass().getAnnotation(ItemListConfig.class).imageViewId());

        if (imageView != null && res != -1) {
            imageView.setImageResource(res);
        }
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void refreshList() {
        // A new adapter is created and set each time rather than updating the old one, so
        // createAdapter must return the current data.
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the tapped position within the adapter.
        selectedItem = adapter.getItem(i);
        openItem(selectedItem);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedItem = adapter.getItem(i);
        longPressed = true;
        return showConfirmDialog(selectedItem);
    }

    protected abstract void openItem(Entity selectedItem);

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onPrepareDialog runs on every showDialog, while onCreateDialog builds each dialog once
        // and reuses it.
        switch (id) {
            case 1:
                // Confirmation dialog
                if (longPressed) {
                    // Keeps the screen from rotating while the delete question is open; the
                    // dialog's buttons undo this.
                    lockOrientation();
                }
                break;
        }
    }

    protected void lockOrientation() {
        // Pins the current orientation; any other value, such as undefined, leaves the request
        // unchanged.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    protected void unlockOrientation(){
        // Returns the orientation to the system's choice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request code 1 with RESULT_OK reloads the list, so a child screen that edits
            // items must be started with code 1 and set RESULT_OK.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
                break;
        }
    }

    /**
     * Always reports the long press as handled. Subclasses may override this to skip or replace
     * the dialog. Without a confirmDialogLayoutId there is no delete question to show.
     */
    protected boolean showConfirmDialog(Entity item) {
        // showDialog(1) leads to onCreateDialog case 1 the first time and to onPrepareDialog every
        // time.
        if (getClass().getAnnotation(ItemListConfig.class).confirmDialogLayoutId() != -1) {
            showDialog(1);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 1, 2 and 3 return null.
        Dialog dlg = null;
        switch (id) {
            case 1:
                // Delete confirmation
                final BaseDialog confirmDialog = new BaseDialog(this, getClass().getAnnotation(ItemListConfig.class).dialogTheme());
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                confirmDialog.setContentView(getClass().getAnnotation(ItemListConfig.class).confirmDialogLayoutId());
                // Not cancelable, so the dialog closes only through its buttons, each of which
                // unlocks the orientation.
                confirmDialog.setCancelable(false);

                confirmDialog.findViewById(getClass().getAnnotation(ItemListConfig.class).dialogConfirmButtonId()).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            // On success the orientation is unlocked, the dialog
                                            // closed and the list rebuilt; if deleteItem throws,
                                            // the list is left as it is and dialog 2 reports the
                                            // failure.
                                            deleteItem(selectedItem);
                                            unlockOrientation();
                                            confirmDialog.dismiss();
                                            refreshList();
                                        } catch (Exception e) {
                                            unlockOrientation();
                                            confirmDialog.dismiss();
                                            longPressed = true;
                                            showDialog(2);
                                        }
                                    }
                                });

                confirmDialog.findViewById(getClass().getAnnotation(ItemListConfig.class).dialogCancelButtonId()).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unlockOrientation();
                                        confirmDialog.dismiss();
                                    }
                                });

                dlg = confirmDialog;
                break;
            case 2:
                // Delete error
                final BaseDialog deleteErrorDialog = new BaseDialog(this, getClass().getAnnotation(ItemListConfig.class).dialogTheme());
                deleteErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Dialogs 2 and 3 share the error layout and use the dialog confirm button id as
                // their single dismiss button.
                deleteErrorDialog.setContentView(getClass().getAnnotation(ItemListConfig.class).errorDialogLayoutId());
                deleteErrorDialog.setCancelable(false);

                deleteErrorDialog.findViewById(getClass().getAnnotation(ItemListConfig.class).dialogConfirmButtonId()).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unlockOrientation();
                                        deleteErrorDialog.dismiss();
                                    }
                                });

                dlg = deleteErrorDialog;
                break;
            case 3:
                // Error
                final BaseDialog errorDialog = new BaseDialog(this, getClass().getAnnotation(ItemListConfig.class).dialogTheme());
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                errorDialog.setContentView(getClass().getAnnotation(ItemListConfig.class).errorDialogLayoutId());
                errorDialog.setCancelable(false);

                errorDialog.findViewById(getClass().getAnnotation(ItemListConfig.class).dialogConfirmButtonId()).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        unlockOrientation();
                                        errorDialog.dismiss();
                                    }
                                });

                dlg = errorDialog;
                break;
        }
        return dlg;
    }

    protected abstract void onActionButtonClick();

    protected abstract void deleteItem(Entity item);

    protected abstract Class<? extends Activity> getHelpActivity();

    class ActionButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Acts only when the clicked view is the action button itself.
            if (view.equals(actionButton)) {
                onActionButtonClick();
            }
        }
    }


    /**
     * Called by refreshList; the returned adapter's items are what clicks and long presses select.
     */
    protected abstract ArrayAdapter<? extends Entity> createAdapter();
}
