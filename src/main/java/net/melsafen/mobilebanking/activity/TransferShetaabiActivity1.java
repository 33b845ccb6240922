/*
 * Two panels make up the first step of a card-to-card transfer. One shows a grid of the user's
 * saved cards, and the other holds the details form. The update button asks the server for the
 * card list, polls on a background thread, saves any parsed Media locally and rebuilds the grid.
 * Tapping a card swaps to the details panel with that card's number filled in. Confirm checks the
 * card number and cvv2 lengths, then starts step two for a result. When step two returns
 * RESULT_OK, this screen returns RESULT_OK too and closes, so a finished transfer closes the whole
 * chain.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.adapter.LimitedMediaAdapter;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.CardDetailsForm;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.mobilebanking.util.Utils;
import net.melsafen.database.entity.Entity;
import net.melsafen.ui.AppPreferences;
import net.melsafen.ui.DateButton;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer_shetaabi_activity_1, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_transfer_shetaabi_1, confirmButtonId = R.id.transfer_button)
public class TransferShetaabiActivity1 extends BaseDialogActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener {

	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"TransferShetaabiActivity");
	/**
	 * Holds the user's cards, and onItemClick turns a tap into the chosen source card.
	 */
	private GridView itemsGrid;
	private EditText srcCardInput;
	protected EditText cvv2Input;
	protected EditText passwordInput;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		itemsGrid = (GridView) findViewById(R.id.items_grid);
		itemsGrid.setOnItemClickListener(this);

		// Must be set here because onResume calls refreshCardGrid, which reads
		// bankingService.getMedia(), before any card request has been made.
		bankingService = MobileBankingService.getInstance();

		findViewById(R.id.update_item).setOnClickListener(this);

		Utils.scrollToTop((ScrollView) findViewById(R.id.scrollview));

		srcCardInput = (EditText) findViewById(R.id.edit_src_card_number);
		srcCardInput.setOnFocusChangeListener(new NoOpFocusListener());

		cvv2Input = (EditText) findViewById(R.id.edit_card_cvv2);
		passwordInput = (EditText) findViewById(R.id.edit_card_password);

		cvv2Input.setOnFocusChangeListener(new NoOpFocusListener());
		passwordInput.setOnFocusChangeListener(new NoOpFocusListener());

		watchTextField(cvv2Input);
		watchTextField(passwordInput);

		// The source number can't be typed; selectSourceCard fills it only from a tapped card.
		srcCardInput.setEnabled(false);

		// restore the expiry date kept by onSaveInstanceState
		if (savedInstanceState != null) {
			// The -1 default means the key is absent, and the date button then keeps whatever date
			// it already has.
			long value = savedInstanceState.getLong("expDate", -1);
			if (value != -1)
				((DateButton) findViewById(R.id.card_exp_date))
						.setDate(new Date(value));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// populateToBean reads the current field values back from the views; only the expiry date
		// is saved, so the cvv2 and password are lost across a restart.
		CardDetailsForm form = new CardDetailsForm(this);
		form.populateToBean();

		// Stored as epoch milliseconds, which setupContent turns back into a Date.
		outState.putLong("expDate", form.getCardExpDate().getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the request code used by proceedToStep2; any other result, such as the user
		// backing out of step two, leaves this screen open.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * The listener lets onProgress update dialog 0, and pendingId ties the poller to this one
	 * request.
	 */
	protected void requestCards() {
		bankingService = MobileBankingService.getInstance();
		bankingService.setListener(this);

		showDialog(0);

		pendingId = bankingService.requestCardList(AppPreferences.getAuthenticateResult(),
				AppPreferences.getSerial(), DeviceInfo.getDeviceId());

		poller = new RequestPoller(pendingId) {

			@Override
			public void onResponse(Response response) {
				// A poller callback can arrive after the activity has started closing; isFinishing
				// skips all UI work then.
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (syncDialog != null && syncDialog.isShowing())
								dismissDialog(0);
						}
					});

					// A CANCELLED or FAILED status only dismisses the dialog; only RECEIVED data
					// is parsed.
					if (response.getStatus().equals("CANCELLED")
							|| response.getStatus().equals("FAILED")) {

					} else if (response.getStatus().equals(
							"RECEIVED")) {
						try {
							// Type code 109 makes parseResults return an array of Media.
							Media[] medias = (Media[]) bankingService
									.parseResults((byte) 109,
											response.getData());

							// A null or empty reply leaves the stored cards as they were, but the
							// grid is still rebuilt from them.
							if (medias != null && medias.length > 0) {
								LocalDataService.getInstance()
										.saveMedias(medias);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshCardGrid();
								}
							});
						} catch (ServiceException e) {
							showError(e.getCode());
						}
					}
				}
			}

			@Override
			public void onFailed(Request request) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (syncDialog != null && syncDialog.isShowing())
								dismissDialog(0);
						}
					});
					// Failure reports code 1001 and cancellation reports 1002.
					showError((short) 1001);
				}
			}

			@Override
			public void onCancelled(Request request) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (syncDialog != null && syncDialog.isShowing())
								dismissDialog(0);
						}
					});
					showError((short) 1002);
				}
			}

			@Override
			public void onStopped() {
				if (!isFinishing())
					finishWithLogMessage();
			}
		};

		// The poller waits on its own thread, so the UI thread isn't blocked during the request.
		new Thread(poller).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_item:
			requestCards();
			break;
		}
	}

	/**
	 * Swaps from the card list to the details panel, clears cvv2 and password, and writes the
	 * tapped card's number with today's date as the expiry through populateToView.
	 */
	protected void selectSourceCard(final Media media) {
		findViewById(R.id.linOtherCards).setVisibility(View.VISIBLE);
		findViewById(R.id.linMyCards).setVisibility(View.GONE);

		((TextView) findViewById(R.id.textNotify))
				.setText(R.string.enter_src_card_for_transfer);

		CardDetailsForm form = new CardDetailsForm(this);
		form.setCardCvv2("");
		form.setCardPassword("");
		form.setSrcCardNumber(media.getCardNumber());
		form.setCardExpDate(new Date());
		form.populateToView();
	}

	@Override
	public void onBackPressed() {
		// While the details panel is shown, back returns to the card list instead of closing the
		// activity.
		if (findViewById(R.id.linOtherCards).getVisibility() == View.VISIBLE) {
			findViewById(R.id.linOtherCards).setVisibility(View.GONE);
			findViewById(R.id.linMyCards).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.textNotify))
					.setText(R.string.choose_src_card_for_transfer);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onConfirm() {
		CardDetailsForm form = new CardDetailsForm(this);
		form.populateToBean();
		// Checks run in order and only the first failure is shown. A 15-character card number gets
		// the length toast, and cvv2 "12345" fails because it is neither 3 nor 4 long.
		if (form.getErrors() != null && form.getErrors().size() > 0) {
			showToasts(form.getErrors());
		} else if (form.getSrcCardNumber().length() != 16) {
			Toast.makeText(this,
					NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)),
					Toast.LENGTH_SHORT).show();
		} else if ((form.getCardCvv2().length() != 4)
				&& form.getCardCvv2().length() != 3) {
			Toast.makeText(this,
					NumberUtils.toPersianDigits(getString(R.string.invalid_cvv2_length)),
					Toast.LENGTH_SHORT).show();
		} else {
			proceedToStep2(form);
		}
	}

	/**
	 * Packs the form into ItemModel slots: description holds cvv2, code holds the password, title
	 * holds the card number and date holds the expiry. Step three reads the fields back from these
	 * slots.
	 */
	public void proceedToStep2(CardDetailsForm form) {
		ItemModel request = new ItemModel();
		request.setDescription(form.getCardCvv2());
		request.setCode(form.getCardPassword());
		request.setTitle(form.getSrcCardNumber());
		request.setDate(form.getCardExpDate());
		Intent intent = new Intent(this, TransferShetaabiActivity2.class);
		intent.putExtra("request", request);
		startActivityForResult(intent, 101);
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	/**
	 * Toggles the empty-grid notice on the UI thread, and builds the adapter from the data even
	 * when it is null or empty.
	 */
	protected ArrayAdapter<? extends Entity> createCardAdapter() {
		List<Media> data = bankingService.getMedia();
		if (data == null || data.size() == 0)
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.empty_grid).setVisibility(View.VISIBLE);
				}
			});
		else
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.empty_grid).setVisibility(View.GONE);
				}
			});
		return new LimitedMediaAdapter(this, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectSourceCard((Media) parent.getItemAtPosition(position));
	}

	@Override
	public void onProgress(HttpRequest request, final DownloadProgress progress) {
		// Only PROGRESS does anything, passing its percent to dialog 0; every other state is
		// ignored.
		if (progress.equals(DownloadProgress.STARTED)) {

		} else if (progress.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable() {
				public void run() {
					updateProgress(0, progress.percent);
				}
			});
		} else if (progress.equals(DownloadProgress.COMPLETED)) {
		} else if (progress.equals(DownloadProgress.CANCELLED)) {
		} else if (progress.equals(DownloadProgress.FAILED)) {
		}
	}

	@Override
	protected boolean isSubmitValid() {
		return true;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	/**
	 * Replaces the adapter, so it must run on the UI thread, and the poller calls it through
	 * runOnUiThread.
	 */
	protected void refreshCardGrid() {
		itemsGrid.setAdapter(createCardAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The grid is rebuilt only when it has no adapter or no items, so a full grid isn't
		// reloaded on every resume.
		if (!isFinishing() && (itemsGrid.getAdapter() == null
				|| itemsGrid.getAdapter().getCount() == 0))
			refreshCardGrid();
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
		// Besides enabling or disabling the transfer button, this swaps its text color to match.
		final Button button = (Button) findViewById(R.id.transfer_button);

		if (enabled) {
			button.setEnabled(true);
			button.setTextColor(getResources().getColor(
					R.color.btn_text_color_enable));
		} else {
			button.setEnabled(false);
			button.setTextColor(getResources().getColor(
					R.color.btn_text_color_disable));
		}

	}
}
