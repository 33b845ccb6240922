/*
 * Shows the cards returned by MobileBankingService.getMedia() in a grid and refreshes them from
 * the server on request. The action button registers this activity as the service's
 * ResponseListener and sends request 109. It then runs a RequestPoller on its own thread for the
 * pending id. When a response arrives, it is parsed, stored through LocalDataService, and the grid
 * is rebuilt by refreshList, which calls createAdapter again. Toasts and list changes go through
 * runOnUiThread because the poller callbacks run on the poller's thread.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.adapter.MediaAdapter;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.ui.AppPreferences;

/**
 * My cards: the stored cards, refreshed from the server (109) by the action button. A picked card
 * goes to BlockMediaFinalizeActivity in the "card" extra.
 */
@ItemListConfig( //
		layoutId = R.layout.items_grid, //
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_cards, //
		actionButtonTextRes = R.string.update_item, //
		helpButtonId = -1, //
		windowFeature = R.layout.forme_title, //
		listViewId = R.id.items_grid, //
		selectorRes = R.drawable.grid_row_selector_bg, //
		actionButtonId = R.id.update_item, //
		helpId = -1, //
		dialogTheme = -1, //
		confirmDialogLayoutId = -1, //
		dialogConfirmButtonId = -1, //
		dialogCancelButtonId = -1, //
		errorDialogLayoutId = -1, fullscreen = false)
public class MediaListActivity extends StandardBrowseActivity implements ResponseListener {

	@Override
	public void setupContent(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.empty_grid_text)).setText(R.string.empty_media_list);
		((TextView) findViewById(R.id.textNotice)).setText(R.string.choose_card_to_block);
		// The service must be assigned before createAdapter or onActionButtonClick use it, so
		// setupContent has to run first.
		bankingService = MobileBankingService.getInstance();
	}

	@Override
	protected ArrayAdapter<? extends Entity> createAdapter() {
		List<Media> medias = bankingService.getMedia();
		// Exactly one of the two views is visible. With 0 cards, the empty text shows and the
		// choose-card notice is hidden; with 3 cards, it is the other way round.
		findViewById(R.id.empty_grid).setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.linNoticeChooseSourceAccount).setVisibility(medias.isEmpty() ? View.GONE : View.VISIBLE);
		return new MediaAdapter(this, medias);
	}

	@Override
	protected void openItem(Entity entity) {
		Intent intent = new Intent(getBaseContext(), BlockMediaFinalizeActivity.class);
		// Only the card number is passed on, not the Media object.
		intent.putExtra("card", ((Media) entity).getCardNumber());
		startActivity(intent);
	}

	/**
	 * Fetches the cards (109), stores them and reloads the grid.
	 */
	@Override
	protected void onActionButtonClick() {
		// The listener is set before the request is sent so that onProgress sees progress from the
		// start of this request.
		bankingService.setListener(this);
		// Dialog 0 stays up until one of the poller callbacks below calls dismissProgress.
		showDialog(0);
		pendingId = bankingService.getMedias(AppPreferences.getAuthenticateResult(),
				AppPreferences.getSerial(), DeviceInfo.getDeviceId());
		// The poller watches the id returned by getMedias, so one poller follows exactly one
		// request.
		poller = new RequestPoller(pendingId) {
			@Override
			public void onStopped() {
				finishWithCheckLogToast();
			}

			@Override
			public void onResponse(Response response) {
				// The dialog is dismissed whatever the status, so a response that is ignored below
				// still clears it.
				dismissProgress();
				// Nothing happens if the activity is closing or the status is anything other than
				// "RECEIVED". In that case, no parse, save or refresh takes place.
				if (isFinishing() || !response.getStatus().equals("RECEIVED")) {
					return;
				}
				try {
					// Result code 109 selects how the data is parsed, and the cast expects an
					// array of Media for it. A null result skips the save, but the toast and
					// refresh still run.
					Media[] medias = (Media[]) bankingService.parseResults((byte) 109, response.getData());
					if (medias != null) {
						LocalDataService.getInstance().saveMedias(medias);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MediaListActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();
							refreshList();
						}
					});
				} catch (ServiceException e) {
					// A parse failure shows the error code carried by the exception, and the list
					// is left as it was.
					showErrorDialog(e.getCode());
				}
			}

			@Override
			public void onFailed(Request request) {
				dismissProgress();
				if (!isFinishing()) {
					// 1001 marks a failed request and 1002 below a cancelled one. Neither dialog
					// is shown while the activity is finishing.
					showErrorDialog((short) 1001);
				}
			}

			@Override
			public void onCancelled(Request request) {
				dismissProgress();
				if (!isFinishing()) {
					showErrorDialog((short) 1002);
				}
			}
		};
		// The poller runs on a plain new thread, so its callbacks are not on the UI thread.
		new Thread(poller).start();
	}

	@Override
	public void onProgress(HttpRequest request, final DownloadProgress progress) {
		// Only PROGRESS events move the bar, and other DownloadProgress values are ignored. The
		// percent is handed to dialog 0 on the UI thread.
		if (progress.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProgress(0, progress.percent);
				}
			});
		}
	}

	@Override
	protected boolean showConfirmDialog(Entity entity) {
		return true;
	}

	@Override
	protected void deleteItem(Entity entity) {
	}

	@Override
	protected Class<? extends Activity> getHelpActivity() {
		return null;
	}

	@Override
	protected boolean isSyncAvailable() {
		// Returns false, so this screen offers no sync.
		return false;
	}
}
