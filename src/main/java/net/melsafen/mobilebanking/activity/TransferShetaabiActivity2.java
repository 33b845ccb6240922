/*
 * Second transfer step: it takes the ItemModel named "request" from step one, shows its source
 * card, and collects the destination card number. Saved card histories from LocalDataService
 * appear as a grid when there are any. Tapping one fills the input, and its delete button removes
 * it and rebuilds the grid. Confirm checks for 16 digits once dashes are removed, stores the
 * destination in the request's subtitle, and starts step three for a result. A RESULT_OK coming
 * back is passed up to step one.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.adapter.LimitedListAdapter;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.DestCardForm;
import net.melsafen.mobilebanking.model.result.CardHistory;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.ui.NoOpFocusListener;
import net.melsafen.mobilebanking.util.DashTextWatcher;
import net.melsafen.mobilebanking.util.ItemModel;
import net.melsafen.mobilebanking.util.NumberUtils;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.transfer_shetaabi_activity_2, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_transfer_shetaabi_1, confirmButtonId = R.id.transfer_button)
public class TransferShetaabiActivity2 extends BaseDialogActivity {

	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"TransferShetaabiActivity");
	protected EditText destCardInput;
	private TextView fromCardText;
	/**
	 * Shared request built by step one; this step adds only the subtitle.
	 */
	ItemModel request;
	private GridView historyGrid;
	private DashTextWatcher cardNumberWatcher;
	boolean paused = false;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Step one always puts the "request" extra; without it, getTitle below would have no
		// object to read.
		request = (ItemModel) bundle.getSerializable("request");

		bankingService = MobileBankingService.getInstance();

		destCardInput = (EditText) findViewById(R.id.edit_dest_card_number);

		fromCardText = (TextView) findViewById(R.id.from_card);
		fromCardText.setText(request.getTitle());

		destCardInput.setOnFocusChangeListener(new NoOpFocusListener());
		watchTextField(destCardInput);

		historyGrid = (GridView) findViewById(R.id.gridCardHistory);

		// DashTextWatcher is given the field and 16, and onConfirm removes dashes before it counts
		// digits.
		cardNumberWatcher = new DashTextWatcher(destCardInput, 16);
		destCardInput.addTextChangedListener(cardNumberWatcher);

		loadCardHistory();
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}

	private ArrayAdapter<CardHistory> createHistoryAdapter() {
		return new CardHistoryAdapter(
				TransferShetaabiActivity2.this,
				LocalDataService.getInstance().getCardHistories(3));
	}

	/**
	 * Builds a fresh adapter on each call, including after a delete, and hides the history section
	 * when there is nothing to show.
	 */
	private void loadCardHistory() {
		final ArrayAdapter<CardHistory> adapter = createHistoryAdapter();

		if (adapter.getCount() > 0) {
			historyGrid.setAdapter(adapter);
			historyGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							CardHistory card = (CardHistory) parent
									.getItemAtPosition(position);

							// Setting the text fires the text watchers just as typing would.
							destCardInput.setText(card.getCardNumber());
						}
					});

			findViewById(R.id.linCardHistory).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.linCardHistory).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 matches proceedToStep3. A RESULT_OK from step three closes this screen and passes
		// success back to step one.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onConfirm() {
		DestCardForm form = new DestCardForm(this);
		form.populateToBean();
		if (form.getErrors() != null && form.getErrors().size() > 0)
			showToasts(form.getErrors());
		else if (form.getDestCardNumber().replaceAll("-", "").length() != 16)
			Toast.makeText(
					this,
					NumberUtils.toPersianDigits(getString(R.string.invalid_card_num_length)),
					Toast.LENGTH_LONG).show();
		else {
			request.setSubtitle(form.getDestCardNumber());
			proceedToStep3(request);
		}
	}

	public void proceedToStep3(ItemModel request) {
		Intent intent = new Intent(this, TransferShetaabiActivity3.class);
		intent.putExtra("request", request);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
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

	@Override
	protected boolean isSubmitValid() {
		return true;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		paused = false;
	}

	/**
	 * Rows are inflated in getView, so the -1 layout resource passed to super isn't used for them.
	 */
	public class CardHistoryAdapter extends LimitedListAdapter<CardHistory> {

		public CardHistoryAdapter(Context context, List<CardHistory> data) {
			super(context, -1, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CardHistory item = getItem(position);

			LinearLayout result = null;
			// A recycled row is reused, and only a missing one is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				result = (LinearLayout) inflater.inflate(
						R.layout.row_history_card, null, false);
			} else {
				result = (LinearLayout) convertView;
			}

			View btnDelete = result.findViewById(R.id.btnDelete);

			TextView lineOne = (TextView) result
					.findViewById(R.id.items_grid_row_line_one);
			TextView lineTwo = (TextView) result
					.findViewById(R.id.items_grid_row_line_two);

			lineOne.setText(NumberUtils
					.toPersianDigits(String.valueOf(item.getCardNumber())));
			lineTwo.setText(NumberUtils
					.toPersianDigits(String.valueOf(item.getCardOwners())));

			// The delete listener is set again on every getView so it always refers to the row's
			// current item. Calling loadCardHistory after the delete replaces the adapter and
			// hides the section once the last entry is gone.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalDataService.getInstance().deleteCardHistory(item.getCardNumber());
					loadCardHistory();
				}
			});

			return result;
		}

	}
}
