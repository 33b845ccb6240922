/*
 * Shows the transaction statement of one account in a grid, built either from statement bytes
 * passed in the intent or from the statements the banking service returns for that account.
 * setupContent reads the account, the byte data and the date range from the intent extras, and
 * then fills the header and range label. The action button and the two chooser activities set
 * fromDate, toDate and itemCount, and each then calls requestStatement. requestStatement creates a
 * server request and polls it on a new thread; a RECEIVED response is parsed as result kind 98 and
 * ends in onStatementUpdated, which refreshes the list and label on the UI thread. The ACCOUNT
 * extra must be present, because setupContent, createAdapter and requestStatement all dereference
 * account.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.log.LogFactory.TaggedLogger;
import net.melsafen.mobilebanking.activity.base.StandardBrowseActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.RequestPoller;
import net.melsafen.mobilebanking.service.ResponseListener;
import net.melsafen.mobilebanking.service.ServiceException;
import net.melsafen.calendar.DateFormatter;
import net.melsafen.mobilebanking.util.DeviceInfo;
import net.melsafen.mobilebanking.util.NumberUtils;
import net.melsafen.calendar.PersianCalendar;
import net.melsafen.ui.AppPreferences;

@SuppressWarnings("ConstantConditions")
@ItemListConfig(layoutId = R.layout.flowlist_items_grid, imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.balance_title, actionButtonTextRes = R.string.update_item_date, windowFeature = R.layout.forme_title, listViewId = R.id.items_grid, selectorRes = R.drawable.grid_row_selector_bg, actionButtonId = R.id.update_item)
public class FlowListActivity extends StandardBrowseActivity implements AdapterView.OnItemClickListener,
		ResponseListener {

	private GridView itemsGrid;
	/**
	 * Read from the ACCOUNT extra; its id selects stored statements and its number is sent with
	 * each request.
	 */
	private AccountAndType account;
	/**
	 * An epoch-zero fromDate marks a "last N transactions" request rather than a date range;
	 * setupContent checks for it when building the label.
	 */
	private Date fromDate;
	private Date toDate;
	private Integer itemCount;
	TaggedLogger logger = LogFactory.getInstance().createLogger("FlowListActivity");
	/**
	 * When non-null, the list is built only from these bytes, and the update button and empty
	 * placeholder are hidden.
	 */
	private byte[] fromData = null;
	ExecutorService executor = Executors.newFixedThreadPool(1);

	protected boolean isSelectable(Entity item) {
		return true;
	}

	@Override
	protected void deleteItem(Entity item) {
	}

	/**
	 * Every adapter entry is a Statement, so the cast holds; the statement goes to the detail
	 * screen as the STATEMENT extra.
	 */
	@Override
	protected void openItem(Entity item) {
		Statement selectedStatement = (Statement) item;

		Intent i = new Intent(getBaseContext(), BalanceDesActivity.class);
		i.putExtra("STATEMENT", selectedStatement);
		startActivity(i);
	}

	@Override
	public void setupContent(Bundle savedInstanceState) {
		
		if (getIntent().hasExtra("ACCOUNT")) {
			account = (AccountAndType) getIntent().getExtras().getSerializable("ACCOUNT");
		}
		if (getIntent().hasExtra("PARAM_FROM_DATA")) {
			fromData = getIntent().getExtras().getByteArray("PARAM_FROM_DATA");
		}
		if (getIntent().hasExtra("PARAM_FROM")) {
			fromDate = new Date(getIntent().getExtras().getLong("PARAM_FROM"));
		}
		if (getIntent().hasExtra("PARAM_TO")) {
			toDate = new Date(getIntent().getExtras().getLong("PARAM_TO"));
		}
		
		TextView emptyText = (TextView) findViewById(R.id.empty_grid_text);
		emptyText.setText(R.string.empty_balance_list);
		
		itemsGrid = (GridView) findViewById(R.id.items_grid);
		itemsGrid.setSelector(R.drawable.grid_row_selector_bg);
		itemsGrid.setOnItemClickListener(this);
		bankingService = MobileBankingService.getInstance();
		
		// True only on first creation, false when the activity is recreated from saved state.
		longPressed = (savedInstanceState == null);
		// Passed-in data is display-only, so the update button and empty placeholder are hidden;
		// otherwise the placeholder shows until createAdapter finds rows.
		if(fromData != null) {
			findViewById(R.id.update_item).setVisibility(View.GONE);
			findViewById(R.id.empty_grid).setVisibility(View.GONE);
		} else {
			findViewById(R.id.update_item).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_grid).setVisibility(View.VISIBLE);
		}
		
		((TextView) findViewById(R.id.account_name)).setText(NumberUtils.toPersianDigits(account.accountType));
		((TextView) findViewById(R.id.account_number)).setText(NumberUtils.toPersianDigits(account.accountNumber));
		

		TextView txtRange = (TextView) findViewById(R.id.textTimeRange);
		findViewById(R.id.linTimeRange).setVisibility(View.VISIBLE);
		Button btnChangeDate = (Button) findViewById(R.id.update_item_count);
		// state 114 is the online (non-SMS) mode, where a date range can be chosen
		if(MobileBankingService.getState() == 114) {
			btnChangeDate.setVisibility(View.VISIBLE);
		} else {
			btnChangeDate.setVisibility(View.GONE);
		}
		btnChangeDate.setText(R.string.update_item_count);
		
		btnChangeDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openTimeRangeChooser();
			}
		});
		
		// Epoch zero is the marker written by the non-online branch of onActionButtonClick, so the
		// label shows the configured count of last transactions instead of dates.
		if(fromDate != null && fromDate.getTime() == new Date(0).getTime()) {
			txtRange.setText(NumberUtils.toPersianDigits(getResources().getInteger(R.integer.SMS_balance_count) + " " + getString(R.string.last_transactions)));
		} else {
		    String strFrom = getString(R.string.from_date);
		    String strTo = getString(R.string.to_date);
	
		    String strResult = new String();
		    DateFormatter formatter = new DateFormatter("yyyy/MM/dd");
		    
		    // With no range at all, the range row is hidden and strResult stays empty.
		    if (fromDate==null && toDate==null) {
		        findViewById(R.id.linTimeRange).setVisibility(View.GONE);
		    } else {
    		    if (fromDate!=null)
    		        strResult += strFrom + " " + formatter.format(fromDate) + " ";
    		    if (toDate!=null)
    		        strResult += strTo + " " + formatter.format(toDate);
		    }
	
		    txtRange.setText(NumberUtils.toPersianDigits(strResult));
		}
	}

	/**
	 * Chooses the label by service state rather than by the epoch marker, so after a request it
	 * matches the mode that sent it; called from onStatementUpdated once the date fields have
	 * changed.
	 */
	private void updateTimeRangeLabel() {
		findViewById(R.id.linTimeRange).setVisibility(View.VISIBLE);
		TextView txtRange = (TextView) findViewById(R.id.textTimeRange);
		if(MobileBankingService.getState() == 114) {
		    String strFrom = getString(R.string.from_date);
		    String strTo = getString(R.string.to_date);
	
		    String strResult = new String();
		    DateFormatter formatter = new DateFormatter("yyyy/MM/dd");
		    
		    if (fromDate==null && toDate==null) {
		        findViewById(R.id.linTimeRange).setVisibility(View.GONE);
		    } else {
    		    if (fromDate!=null)
    		        strResult += strFrom + " " + formatter.format(fromDate) + " ";
    		    if (toDate!=null)
    		        strResult += strTo + " " + formatter.format(toDate);
		    }
	
		    txtRange.setText(NumberUtils.toPersianDigits(strResult));
		} else {
			txtRange.setText(NumberUtils.toPersianDigits(getResources().getInteger(R.integer.SMS_balance_count) + " " + getString(R.string.last_transactions)));
		}
	}
		
	private void openTimeRangeChooser() {
		// Request code 15 is matched in onActivityResult, where the chooser returns an end date
		// and a count.
		startActivityForResult(new Intent(this, ChooseTimeRangeCountActivity.class), 15);
	}
	
	@Override
	protected void onActionButtonClick() {
		if(MobileBankingService.getState() == 114) {
			// Request code 14 returns a from and to date in online mode.
			startActivityForResult(new Intent(this, ChooseTimeRangeActivity.class), 14);
		} else {
			fromDate = new Date(0);
			// Rounds up to the next UTC midnight, e.g. now = 129600000 ms (1.5 days) gives (1 + 1)
			// * 86400000 = 172800000, so today's transactions fall inside the range.
			toDate = new Date((System.currentTimeMillis()  / 86400000 + 1) * 86400000);
			itemCount = getResources().getInteger(R.integer.SMS_balance_count);
			requestStatement();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==14 && resultCode==RESULT_OK) {
			fromDate = new Date(data.getExtras().getLong("PARAM_FROM"));
			toDate = new Date(data.getExtras().getLong("PARAM_TO"));
			// A range request uses the GPRS count resource, while the non-online branch uses the
			// SMS count.
			itemCount = getResources().getInteger(R.integer.GPRS_balance_count);
			requestStatement();
		} else if (requestCode==15 && resultCode==RESULT_OK) {
			toDate = new Date(data.getExtras().getLong("PARAM_TO"));
			fromDate = new Date(toDate.getTime()-31449600000l); // 364 days before toDate
			// The count arrives as a string extra and is parsed to an Integer.
			itemCount = Integer.valueOf(data.getExtras().getString("PARAM_COUNT"));
			requestStatement();
		}
		
		// Called after handling, so the base class also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes only when there is no adapter or it is empty, so coming back from the detail
		// screen keeps the loaded rows.
		if(!isFinishing()  && (listView.getAdapter() == null || listView.getAdapter().getCount() == 0)) {
			refreshList();
		}
	}

	@Override
	protected ArrayAdapter<? extends Entity> createAdapter() {
		List<Statement> lst = new ArrayList<Statement>();
		
		if(fromData == null) {
			// Stored statements for this account id; a null result is handled below like an empty
			// one.
			lst = bankingService.getStatements(account.getId());
		} else {
			// Code 98 is the same result kind requestStatement parses. A ServiceException leaves
			// the list empty and shows its error.
			try {
				GenericResult[] statements = MobileBankingService.getInstance().parseResults((byte) 98, fromData);
				for(GenericResult item : statements) {
					lst.add((Statement)item);
				}
			} catch (ServiceException e) {
				showErrorDialog(e.getCode());
			}
		}
		
		StatementAdapter adapter;
		// Null or empty gives an empty adapter and leaves the empty placeholder as setupContent
		// set it.
		if (lst == null || lst.size() == 0) {
			adapter = new StatementAdapter(this, R.layout.items_grid_row, new ArrayList<Statement>());
		} else {
			
			if (lst.size() != 0) {
				// Posted to the UI thread so the view change is applied there whichever thread
				// builds the adapter.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						findViewById(R.id.empty_grid).setVisibility(View.GONE);
					}
				});
			}
			
			adapter = new StatementAdapter(this, R.layout.items_grid_row, lst);
		}

		return adapter;
	}

	/**
	 * Renders each statement as two lines: type, weekday name, Persian date and time on the first
	 * line, and the amount with commas and the rial label on the second.
	 */
	public class StatementAdapter extends ArrayAdapter<Statement> {

		int layoutId;

		public StatementAdapter(Context context, int textViewResourceId, List<Statement> objects) {
			super(context, textViewResourceId, objects);
			layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Statement item = getItem(position);
			LinearLayout row;

			// Recycled rows are reused, and only a new row is inflated from the layout id given to
			// the constructor.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = (LinearLayout) inflater.inflate(layoutId, null, false);
			} else
				row = (LinearLayout) convertView;

			PersianCalendar persianCalendar = new PersianCalendar();
			// transactionDate holds epoch milliseconds as a string, parsed with Long.valueOf.
			persianCalendar.setTime(new Date(Long.valueOf(item.transactionDate)));

			StringBuilder sb = new StringBuilder();
			// Locale.US keeps the formatted digits ASCII; the whole line is converted by
			// toPersianDigits afterwards.
			Formatter f = new Formatter(sb, Locale.US);

			// MONTH is zero-based as in Calendar, hence the +1, e.g. month 0 is printed as 01.
			f.format("%04d/%02d/%02d", persianCalendar.get(Calendar.YEAR), (persianCalendar
					.get(Calendar.MONTH) + 1), persianCalendar.get(Calendar.DAY_OF_MONTH));

			StringBuffer item1 = new StringBuffer();

			item1.append(NumberUtils.toPersianDigits(item.transactionType)).append(" - ");
			// The weekday name is looked up by the Calendar DAY_OF_WEEK value.
			item1.append(DateFormatter.DayNames.names[persianCalendar.get(Calendar.DAY_OF_WEEK)]).append(" ").append(
						sb.toString());

			StringBuilder sbTime = new StringBuilder();
			Formatter ft = new Formatter(sbTime, Locale.US);

			ft.format("%02d:%02d", persianCalendar.get(Calendar.HOUR_OF_DAY), persianCalendar.get(Calendar.MINUTE));
			item1.append(" ").append(sbTime.toString());
			((TextView) row.findViewById(R.id.items_grid_row_line_one)).setText(NumberUtils.toPersianDigits(item1.toString()));
			
			StringBuffer item2 = new StringBuffer();
			item2.append(NumberUtils.formatWithCommas(item.amount)).append(" ").append(getString(R.string.rial));
			((TextView) row.findViewById(R.id.items_grid_row_line_two)).setText(NumberUtils.toPersianDigits(item2.toString()));
			return row;
		}

	}

	@Override
	protected Class<? extends Activity> getHelpActivity() {
		return null;
	}

	@Override
	protected boolean isSyncAvailable() {
		// Sync is offered only when the service is in market mode.
		return bankingService.isMarketMode();
	}
	
	private void requestStatement() {
		
		bankingService = MobileBankingService.getInstance();
		// The listener is set before the request is created so progress for this request reaches
		// onProgress.
		bankingService.setListener(FlowListActivity.this);
		
		showDialog(0);
		// The request carries the stored authentication result, the account number, the device id,
		// the range and itemCount; its id is kept in pendingId for the poller.
		pendingId = bankingService.createStatementRequest(
				AppPreferences.getAuthenticateResult(), 
				account.accountNumber, 
				DeviceInfo.getDeviceId(), fromDate, toDate, itemCount);
		
		// Callbacks run on the poller thread, so each one dismisses dialog 0 through
		// runOnUiThread.
		poller = new RequestPoller(pendingId) {
	        
	        @Override
	        public void onResponse(Response response) {
	    		// A finishing activity ignores the response, so no dialogs are raised on a closing
	    		// screen.
	    		if (isFinishing()) return;
	
	        	runOnUiThread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			if (syncDialog!=null && syncDialog.isShowing())
	        				dismissDialog(0);
	        		}
	        	});

	            // A cancelled response only closes the dialog and shows no error.
	            if (response.getStatus().equals("CANCELLED")) {
	                return;
	            }

	            if (response.getStatus().equals("FAILED")) {
	                showErrorDialog((short) 1001);
	            } else if (response.getStatus().equals("RECEIVED")) {
	                try {
	                    // The parsed array is not kept here; the rows shown next come from
	                    // refreshList, which reads getStatements in createAdapter when fromData is
	                    // null.
	                    bankingService.parseResults((byte) 98, response.getData());
	                    onStatementUpdated();
	                } catch (ServiceException e) {
	                    showErrorDialog(e.getCode());
	                }
	            }
	        }

	        @Override
	        public void onFailed(Request r) {
	    		if (isFinishing()) return;
	
	        	runOnUiThread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			if (syncDialog!=null && syncDialog.isShowing())
	        				dismissDialog(0);
	        		}
	        	});

	    		// Failure uses error code 1001, the same code as a FAILED response status; a
	    		// cancelled request below uses 1002.
	    		showErrorDialog((short) 1001);
	        }

	        @Override
	        public void onCancelled(Request r) {
	    		if (isFinishing()) return;
	
	        	runOnUiThread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			if (syncDialog!=null && syncDialog.isShowing())
	        				dismissDialog(0);
	        		}
	        	});

	    		showErrorDialog((short) 1002);
	        }
	        
	        @Override
	        public void onStopped() {
	    		if (isFinishing()) return;
	
	    		// When polling stops, the activity closes through finishWithCheckLogToast.
	    		finishWithCheckLogToast();
	        }
	    };
	    
	    // Each request gets its own thread running the poller.
	    new Thread(poller).start();
	}
	
	private void onStatementUpdated() {
		// Dismiss, toast, list refresh and label update all touch views, so they run together on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				syncDialog.dismiss();
				Toast.makeText(FlowListActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();

				refreshList();
				updateTimeRangeLabel();
			}
		});
	}

	/**
	 * Only PROGRESS updates dialog 0, with the percent posted to the UI thread; the other states
	 * are ignored.
	 */
	@Override
	public void onProgress(HttpRequest request, final DownloadProgress progress) {

		if (progress.equals(DownloadProgress.STARTED)) {

		} else if (progress.equals(DownloadProgress.PROGRESS)) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					updateProgress(0, progress.percent);
				}
			});
		} else if (progress.equals(DownloadProgress.COMPLETED)) {
		} else if (progress.equals(DownloadProgress.CANCELLED)) {
		} else if (progress.equals(DownloadProgress.FAILED)) {

		}
	}

}
