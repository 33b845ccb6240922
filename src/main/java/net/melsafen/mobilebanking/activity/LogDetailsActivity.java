/*
 * Shows the stored details of one logged banking request and, for some first steps of two-step
 * operations, offers continue and/or cancel buttons. setupContent loads the request by the id
 * passed in the launching intent and fills a BillDetailsHolder with its date and status. It then
 * switches on the operation name; most branches pick a header image, parse the saved response
 * through MobileBankingService once it was received, and copy request fields into the holder,
 * which is rendered once at the end. Parsed step-one results are kept in fields so that click
 * listeners wired in the same pass can later hand them to startPaymentFinalize,
 * startTransferFinalize or startInstallmentFinalize, which launch the matching finalize screen and
 * close this one. Second-step branches look up the preceding request through LocalDataService to
 * show details that only the first step's response holds.
 */
package net.melsafen.mobilebanking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import net.melsafen.annotations.ButtonConfig;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.activity.base.StandardDisplayActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BillDetailsHolder;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.request.ReqBalance;
import net.melsafen.mobilebanking.model.request.ReqBlockCard;
import net.melsafen.mobilebanking.model.request.ReqCommitSpecAccount;
import net.melsafen.mobilebanking.model.request.ReqInstallment;
import net.melsafen.mobilebanking.model.request.ReqPayBill1;
import net.melsafen.mobilebanking.model.request.ReqPayBill2;
import net.melsafen.mobilebanking.model.request.ReqRemain;
import net.melsafen.mobilebanking.model.request.ReqRemainShetab;
import net.melsafen.mobilebanking.model.request.ReqTransfer1;
import net.melsafen.mobilebanking.model.request.ReqTransfer2;
import net.melsafen.mobilebanking.model.request.ReqTransferAch2;
import net.melsafen.mobilebanking.model.request.ReqTransferRtgs2;
import net.melsafen.mobilebanking.model.request.ReqTransferShetab1;
import net.melsafen.mobilebanking.model.request.ReqTransferShetab2;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.BooleanResult;
import net.melsafen.mobilebanking.model.result.CardResult;
import net.melsafen.mobilebanking.model.result.GenericResult;
import net.melsafen.mobilebanking.model.result.InstallmentResult;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.model.result.TransferResult;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.mobilebanking.service.MobileBankingService;
import net.melsafen.mobilebanking.service.ServiceException;

/**
 * Display-only details screen: the return button acts as cancel, the log title image is the
 * default header that setupContent replaces per operation, confirmButtonId is -1 and onConfirm
 * does nothing.
 */
@ButtonConfig(layoutId = R.layout.log_detail,
		hiddenViewId = -1,
		cancelButtonId = R.id.btn_return,
		confirmButtonId = -1,
		headerImageRes = R.drawable.title_log, 
		windowFeature = R.layout.forme_title, 
		imageViewId = R.id.forme_title_icon, 		
		fullscreen = false )
public class LogDetailsActivity extends StandardDisplayActivity {

	/**
	 * Used when the request id resolves to nothing and when a preceding step's response cannot be
	 * parsed.
	 */
	LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger("LogDetailsActivity");
	
	/**
	 * The logged request being shown; assigned in setupContent and read again later by the click
	 * listeners and the finalize methods, so it must not be reassigned after setup.
	 */
	private Request request;
	/**
	 * Step-one bill payment result kept for the continue button; set by the
	 * OP_PAY_BILL_1/OP_PAYMENT_SHETAABI_1 branch and set to null by the second-step branch.
	 */
	private PaymentResult paymentResult;
	/**
	 * Parsed first-step transfer result; startTransferFinalize reads its reference, so the
	 * continue path relies on the OP_TRANSFER_1 branch having set it for this same request.
	 */
	private TransferResult transferResult;
	/**
	 * Owner entries from the latest first-step parse; the OP_TRANSFER_1 continue listener joins
	 * them at click time, and the second-step branches set it to null.
	 */
	private GenericResult[] results;
	/**
	 * Installment result from OP_PAY_QEST_1, later passed to startInstallmentFinalize; the
	 * OP_TRANSFER_2 branch declares a local of the same name and leaves this field alone.
	 */
	private InstallmentResult installmentResult;
	
	/**
	 * Set when a step-one response throws while parsing, and checked by the continue/cancel gates
	 * so a failed step one offers no buttons; only the step-one payment, transfer, shetab transfer
	 * and installment branches set it.
	 */
	boolean failed = false;

	/**
	 * Left empty; the annotation configures no confirm button for this screen.
	 */
	@Override
	protected void onConfirm() {
	}

	/**
	 * Builds the whole screen in one pass, and the order matters: the request must load first,
	 * every branch writes into formeHolder, the cancelled override comes after the switch, and
	 * populateToView runs last so it sees every value.
	 */
	@Override
	protected void setupContent(Bundle savedInstanceState) {
		BillDetailsHolder formeHolder;

		// Reset on every setup so a failure from an earlier pass cannot hide the buttons for this
		// request.
		failed = false;

		// The request id arrives as the PARAM_LOG_REQUEST_ID extra and is resolved against the
		// local store by rid.
		String rid = getIntent().getExtras().getString("PARAM_LOG_REQUEST_ID");
		request = LocalDataService.getInstance().getRequestByRid(rid);
		// A missing request ends the screen; the return is required because finish() does not stop
		// this method, and everything below dereferences request.
		if (request == null) {
			logger.info("Null request sent to log details or device changed!");
			finish();
			return;
		}

		// May be null when no answer was stored, so every branch tests it before parsing.
		Response response = request.getResponse();
		formeHolder = new BillDetailsHolder(this);
		// The stored request date is converted to a Long and used as milliseconds since the epoch
		// for the displayed date.
		formeHolder.setDate(new Date(new Long(request.getDate())));
		// Default status text from LocalDataService; branches overwrite it when a received
		// response is parsed, and the cancelled check after the switch can overwrite it again.
		formeHolder.setStatus(LocalDataService.getInstance().getStatusMessage(this, request));
		
		
		// Declared once here because several cases look up and wire the same two buttons from the
		// layout.
		Button continueTransaction;
		Button cancel;
		
		// There is no default case, so an operation not listed here shows only the date and
		// default status set above.
		switch (request.getOperation()) {
			// For operations without detail fields the response is parsed only to turn it into a
			// success message or, through ServiceException, into the error text for its code; the
			// parsed value itself is discarded.
			case "OP_REGISTER":
				setHeaderImage(R.drawable.register_title);
	
				// Parsing happens only once a response has status RECEIVED; any other state keeps
				// the default status text from LocalDataService.
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						MobileBankingService.getInstance().parseResult((byte) 105,
								response.getData());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_UN_REGISTER":
				setHeaderImage(R.drawable.un_register_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						MobileBankingService.getInstance().parseResult((byte) 117,
								response.getData());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_ACCOUNTS":
				setHeaderImage(R.drawable.accounts_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						// parseResults is used for responses holding a list; the returned array is
						// discarded here as well, only success or the thrown error matters.
						MobileBankingService.getInstance().parseResults((byte) 97,
								response.getData());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_SPECIFIEDACCOUNTS":
				setHeaderImage(R.drawable.accounts_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						MobileBankingService.getInstance().parseResults((byte) 102,
								response.getData());
						
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_LOGIN":
				setHeaderImage(R.drawable.login_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {			
						MobileBankingService.getInstance().parseResult((byte) 108,
								response.getData());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			// A BooleanResult separates a response that parsed but reports failure, shown as
			// transaction_failed, from one whose parse threw, shown as the message for the error
			// code.
			case "OP_COMMITSPECIFIEDACCOUNTS":
				setHeaderImage(R.drawable.title_activate_account);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						BooleanResult result = (BooleanResult) MobileBankingService.getInstance().parseResult(
								(byte) 100, response.getData());
						if (result.success) {
							formeHolder.setStatus(getString(R.string.transaction_succeeded));
						} else {
							formeHolder.setStatus(getString(R.string.transaction_failed));
						}
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				// The account number comes from the request itself, so it is shown even when no
				// response was received.
				ReqCommitSpecAccount requestSpec = new ReqCommitSpecAccount(request);
				formeHolder.setAccountNumber(requestSpec.getAccountNumber());
				break;
			case "OP_MEDIAS":
				setHeaderImage(R.drawable.title_cards);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						MobileBankingService.getInstance().parseResults((byte) 109,
								response.getData());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_BLOCK":
				setHeaderImage(R.drawable.title_deactivate_card);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						BooleanResult result = (BooleanResult) MobileBankingService.getInstance().parseResult(
								(byte) 107, response.getData());
						if (result.success) {
							formeHolder.setStatus(getString(R.string.transaction_succeeded));
						} else {
							formeHolder.setStatus(getString(R.string.transaction_failed));
						}
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				// The card number is read from the request regardless of the response state.
				ReqBlockCard block = new ReqBlockCard(request);
				formeHolder.setCardNumber(block.getCardNumber());
				break;
			case "OP_QUERY_FLOW_LIST":
				setHeaderImage(R.drawable.balance_title);
	
				// Set before parsing so the holder still has the account number when the parse
				// throws and this screen stays open.
				ReqBalance requestBalance = new ReqBalance(request);
				formeHolder.setAccountNumber(requestBalance.getAccountNumber());
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {			
						// The statements are parsed only to detect errors; the raw response data
						// is forwarded below instead of this array.
						Statement[] statements = (Statement[]) MobileBankingService.getInstance().parseResults(
								(byte) 98, response.getData());
		
						// The account is looked up locally by the number stored in the request and
						// passed on as ACCOUNT.
						AccountAndType account = LocalDataService.getInstance().getAccountByNumber(
								requestBalance.getAccountNumber());
						Intent intent = new Intent(getBaseContext(), FlowListActivity.class);
						intent.putExtra("ACCOUNT", account);
		
						Date from = requestBalance.getStartDate();
						Date to = requestBalance.getEndDate();
		
						// Each end of the date range is added as epoch milliseconds only when
						// present, so a missing end arrives as an absent extra rather than a null.
						if (from != null)
							intent.putExtra("PARAM_FROM", from.getTime());
						if (to != null)
							intent.putExtra("PARAM_TO", to.getTime());
		
						intent.putExtra("PARAM_FROM_DATA", response.getData());
		
						// On success this screen hands off to FlowListActivity and finishes;
						// populateToView after the switch still runs on the closing activity.
						startActivity(intent);
						finish();
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
			case "OP_QUERY_REMAIN":
				setHeaderImage(R.drawable.remain_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						RemainResult result = (RemainResult) MobileBankingService.getInstance().parseResult(
								(byte) 114, response.getData());
						// The balance shown is the parsed remain value; the account number and
						// type below come from the request whether or not parsing succeeded.
						formeHolder.setAmount(result.remain);
					
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				ReqRemain requestRemain = new ReqRemain(request);
				formeHolder.setAccountNumber(requestRemain.getAccountNumber());
				formeHolder.setAccountType(requestRemain.getAccountType());
				
				break;
			case "OP_QUERY_REMAIN_SHETAB":
				setHeaderImage(R.drawable.title_remain_shetaabi);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						RemainResult result = (RemainResult) MobileBankingService.getInstance().parseResult(
								(byte) 122, response.getData());
						formeHolder.setAmount(result.remain);
					
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				// For the card balance query the card shown is the request's external media serial
				// number.
				ReqRemainShetab requestDebit = new ReqRemainShetab(request);
				formeHolder.setCardNumber(requestDebit.getExternalMediaSerialNumber());
				
				break;
			// Both step-one payment operations share this branch and differ only in their header
			// image.
			case "OP_PAY_BILL_1":
			case "OP_PAYMENT_SHETAABI_1":
				if (request.getOperation().equals("OP_PAY_BILL_1")) {
					setHeaderImage(R.drawable.payment_verify_title);
				} else {
					setHeaderImage(R.drawable.title_payment_shetabi_2);
				}
				// A cancelled request is not parsed, so paymentResult stays unset and the gate
				// below also excludes it from continuing.
				if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
					try {
						paymentResult = (PaymentResult) MobileBankingService.getInstance().parseResult((byte) 111,
								response.getData());
						formeHolder.setBillType(paymentResult.result);
						formeHolder.setAmount(paymentResult.amount);
						
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
						// Marks the failure so the continue/cancel block below is skipped for this
						// request.
						failed = true;
					}
				}
				// The account number is optional; a null one leaves the holder's account field
				// untouched.
				ReqPayBill1 paymentRequest = new ReqPayBill1(request);
				{
					if (paymentRequest.getAccountNumber() != null)
						formeHolder.setAccountNumber(paymentRequest.getAccountNumber());
					formeHolder.setBillId(paymentRequest.getBillNumber());
					formeHolder.setPayId(paymentRequest.getPayId());
				}
				// Continue is offered only for a step one that was sent and answered, not
				// cancelled, not failed and with no next request yet, so a step one that already
				// has a follow-up is not continued again from the log.
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED")
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);
					// Without an account number the continue and cancel buttons stay hidden and
					// return stays visible; the listeners below are attached either way.
					if (paymentRequest.getAccountNumber() != null) {
						continueTransaction.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
						findViewById(R.id.btn_return).setVisibility(View.GONE);
					} else {
						continueTransaction.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
					}
					continueTransaction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the paymentResult field parsed above rather than parsing
							// again at click time.
							startPaymentFinalize(request, paymentResult);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling marks the stored request by rid and closes the screen;
							// opening it again then shows the cancelled status set after the
							// switch.
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});
				}
				break;
			
			case "OP_PAY_BILL_2":
			case "OP_PAYMENT_SHETAABI_2":
				if (request.getOperation().equals("OP_PAY_BILL_2")) {
					setHeaderImage(R.drawable.payment_title);
				} else {
					setHeaderImage(R.drawable.title_payment_shetabi_1);
				}
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						// The text of the generic result is shown as the tracking code of the
						// payment.
						formeHolder.setTrackTransferCode(MobileBankingService.getInstance().parseResult((byte) 112,
								response.getData()).result);
						
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
				ReqPayBill2 payment2Request = new ReqPayBill2(request);
				{
					if (payment2Request.getAccountNumber() != null)
						formeHolder.setAccountNumber(payment2Request.getAccountNumber());
					formeHolder.setBillId(payment2Request.getBillNumber());
					formeHolder.setPayId(payment2Request.getPayId());
				}
				// getRequestByNext finds the request whose next request is this one, the step one;
				// its response supplies the bill type and amount that this step's response lacks.
				Request previousRequest = LocalDataService.getInstance().getRequestByNext(request);
				if (previousRequest != null) {
					new ReqPayBill1(previousRequest);
					// Clears the step-one field, since a second step offers no continue action
					// that would use it.
					paymentResult = null;
					{
						Response payInit = previousRequest.getResponse();
						if (payInit != null) {
							try {
								PaymentResult initResult = (PaymentResult) MobileBankingService.getInstance().parseResult((byte) 111,
										payInit.getData());
								formeHolder.setBillType(initResult.result);
								formeHolder.setAmount(initResult.amount);
							} catch (ServiceException e) {
								// bill details of the first step are optional here
							}
						}
					}
				}
			
				break;
			case "OP_TRANSFER_SHETAB_1":
				setHeaderImage(R.drawable.title_transfer_shetaabi_4);
				if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
					try {
						transferResult = (TransferResult) MobileBankingService.getInstance().parseResult((byte) 121,
								response.getData());
						// Owner names are joined with ", ": two owners A and B give "A, B", one
						// owner gives just its name, and an empty array gives an empty string.
						if (transferResult != null) {
							StringBuffer destination = new StringBuffer();
							results = transferResult.getOwners();
							for (int i = 0; i < results.length; i++) {
								GenericResult gr = results[i];
								destination.append(gr.result);
								if (i + 1 < results.length)
									destination.append(", ");
							}
							formeHolder.setOwner(destination.toString());
						}
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
						failed = true;
					}
				}

				// Both card numbers come from the request, so they show even when the response was
				// cancelled or failed.
				ReqTransferShetab1 transferShetabRequest = new ReqTransferShetab1(request);
				formeHolder.setFromCardNumber(transferShetabRequest.getFromMediaSerialNumber());
				formeHolder.setToCardNumber(transferShetabRequest.getToMediaSerialNumber());

				// Same gate as the payment branch, but only cancel is offered; continue is hidden
				// and the return button is left as it is.
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED")
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);

					continueTransaction.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});
				}
				break;
			case "OP_TRANSFER_1":
				setHeaderImage(R.drawable.transfer_verify_title);
				if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
					try {
						transferResult = (TransferResult) MobileBankingService.getInstance().parseResult((byte) 115,
								response.getData());
						if (transferResult != null) {
							StringBuffer destination = new StringBuffer();
							results = transferResult.getOwners();
							for (int i = 0; i < results.length; i++) {
								GenericResult gr = results[i];
								destination.append(gr.result);
								if (i + 1 <results.length)
									destination.append(", ");
							}
							formeHolder.setOwner(destination.toString());
						}	
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
						failed = true;
					}
				}
	
				// Accounts, destination card and amount come from the request itself, so they show
				// even if the response was not parsed.
				ReqTransfer1 transferRequest = new ReqTransfer1(request);
				formeHolder.setFromAccountNumber(transferRequest.getFromAccountNumber());
				formeHolder.setToAccountNumber(transferRequest.getToAccountNumber());
				formeHolder.setToCardNumber(transferRequest.getToCardNumber());
				formeHolder.setAmount(transferRequest.getAmount());
	
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED") 
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);
					continueTransaction.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					findViewById(R.id.btn_return).setVisibility(View.GONE);
					// Rebuilds the owner string from the results field at click time, giving the
					// same comma-joined text shown in the holder, and passes it to
					// startTransferFinalize.
					continueTransaction.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							StringBuffer destination = new StringBuffer();
							for (int i = 0; i < results.length; i++) {
								GenericResult gr = results[i];
								destination.append(gr.result);
								if (i + 1 <results.length)
									destination.append(", ");
							}
							startTransferFinalize(request, destination.toString());
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});		
					
				}
				break;
			
			case "OP_TRANSFER_SHETAB_2":
				setHeaderImage(R.drawable.title_transfer_shetaabi_1);
				// The request wrapper is built before parsing so its card numbers and amount are
				// shown whatever the parse outcome.
				ReqTransferShetab2 transferRequest2 = new ReqTransferShetab2(request);
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						formeHolder.setTrackTransferCode(MobileBankingService.getInstance().parseResult((byte) 120,
								response.getData()).result);
						
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
				formeHolder.setFromCardNumber(transferRequest2.getFromMediaSerialNumber());
				formeHolder.setToCardNumber(transferRequest2.getToMediaSerialNumber());
				formeHolder.setAmount(transferRequest2.getAmount());
				// Owner names come from the step-one response, parsed with the step-one code; any
				// exception is only logged, so a bad step one never replaces this step's status.
				previousRequest = LocalDataService.getInstance().getRequestByNext(request);
				if (previousRequest != null) {
					results = null;
					Response payInit = previousRequest.getResponse();
					if (payInit != null) {
						try {
							TransferResult result = (TransferResult) MobileBankingService.getInstance().parseResult(
									(byte) 121, payInit.getData());
							GenericResult[] genericResults = result.getOwners();
							// A null or empty owner list leaves the owner field unset.
							if (genericResults != null && genericResults.length > 0) {
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < genericResults.length; i++) {
									GenericResult genericResult = genericResults[i];
									buffer.append(genericResult.result);
									if (i + 1 < genericResults.length)
										buffer.append(", ");
								}
								formeHolder.setOwner(buffer.toString());
							}								
						} catch (Exception e) {
							logger.error("failed getting transfer1 response ", e);
						}
					}
				}			
				break;
			case "OP_TRANSFER_2":
				setHeaderImage(R.drawable.transfer_title);
				ReqTransfer2 transfer2Request = new ReqTransfer2(request);
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						formeHolder.setTrackTransferCode(MobileBankingService.getInstance().parseResult((byte) 116,
								response.getData()).result);
						
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
				formeHolder.setFromAccountNumber(transfer2Request.getFromAccountNumber());
				formeHolder.setToAccountNumber(transfer2Request.getToAccountNumber());
				formeHolder.setAmount(transfer2Request.getAmount());
	
				// A step two may follow either a transfer step one or, in the else branch, an
				// installment step one; the preceding operation decides which parser and which
				// holder fields are used.
				previousRequest = LocalDataService.getInstance().getRequestByNext(request);
				if (previousRequest != null) {
					if(previousRequest.getOperation().equals("OP_TRANSFER_1")) {
						results = null;
						Response payInit = previousRequest.getResponse();
						if (payInit != null) {
							try {
								TransferResult result = (TransferResult) MobileBankingService.getInstance().parseResult(
										(byte) 115, payInit.getData());
								if(result != null) {
									StringBuffer destination = new StringBuffer();
							
									for (int i = 0; i < result.owners.length; i++) {
										GenericResult gr = result.owners[i];
										destination.append(gr.result);
										if (i + 1 < result.owners.length)
											destination.append(", ");
									}
									formeHolder.setOwner(destination.toString());
								}
							} catch (Exception e) {
								logger.error("failed getting transfer1 response ", e);
							}
						}
					} else {
						// otherwise the preceding request is an installment payment
						setHeaderImage(R.drawable.title_qest);
						results = null;
						Response payInit = previousRequest.getResponse();
						if (payInit != null) {
							try {
								// This local shadows the installmentResult field; the field is not
								// changed here.
								InstallmentResult installmentResult = (InstallmentResult) MobileBankingService.getInstance().parseResult(
										(byte) 110, payInit.getData());
								// The installment fields are filled only when the parsed result
								// lists at least one owner; otherwise the plain transfer details
								// set above remain.
								if(installmentResult != null && installmentResult.getOwners().length > 0) {									
									GenericResult[] final_results = installmentResult.getOwners();
									StringBuffer final_destination = new StringBuffer();
							
									for (int i = 0; i < final_results.length; i++) {
										final_destination.append(installmentResult.getOwners()[i].result);
										if (i + 1 < final_results.length)
											final_destination.append(", ");
									}
									formeHolder.setOwner(final_destination.toString());
									// In the installment view the request date and plain amount
									// are cleared, and the amount this transfer sent is shown as
									// the paid installment amount instead.
									formeHolder.setDate(null);	
									formeHolder.setRemained(installmentResult.getRemainingAmount());
									formeHolder.setInstallmentDate(installmentResult.getInstallmentDate());
									formeHolder.setQestAmount(installmentResult.getInstallmentAmount());
									formeHolder.setQestPayableAmount(installmentResult.getPayableAmount());
									formeHolder.setQestPaidAmount(transfer2Request.getAmount());
									formeHolder.setAmount(null);
									formeHolder.setQestFineAmount(installmentResult.getFineAmount());									
								}
							} catch (Exception e) {
								logger.error("failed getting installment response ", e);
							}
						}
					}
				}	
				break;
			
			case "OP_PAY_QEST_1":
				setHeaderImage(R.drawable.title_qest_finalize);
				if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
					try {
						// Kept in the field so the continue listener can pass this same parsed
						// result to startInstallmentFinalize.
						installmentResult = (InstallmentResult) MobileBankingService.getInstance().parseResult(
								(byte) 110, response.getData());
						if (installmentResult != null) {
							StringBuffer destination = new StringBuffer();
							results = installmentResult.getOwners();
							for (int i = 0; i < results.length; i++) {
								GenericResult gr = results[i];
								destination.append(gr.result);
								if (i + 1 <results.length)
									destination.append(", ");
							}
							formeHolder.setOwner(destination.toString());
						}	
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
						failed = true;
					}
				}
	
				// Source and destination accounts come from the request, so they show even when
				// parsing failed.
				ReqInstallment installmentTransferRequest = new ReqInstallment(request);
				formeHolder.setFromAccountNumber(installmentTransferRequest.getFromAccountNumber());
				formeHolder.setToAccountNumber(installmentTransferRequest.getToAccountNumber());
	
				// Same continue gate as the other step-one branches: sent, answered, not
				// cancelled, no next request and not failed.
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED") 
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);
					continueTransaction.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					findViewById(R.id.btn_return).setVisibility(View.GONE);
					continueTransaction.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							startInstallmentFinalize(request, installmentResult);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});		
					
				}
				break;
				
			// Both settlement transfers parse their step-two response with the same code into a
			// CardResult and show its tracking number.
			case "OP_TRANSFER_ACH_2":
				setHeaderImage(R.drawable.title_transfer_paya);
				ReqTransferAch2 requestAchPay = new ReqTransferAch2(request);
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						CardResult result = (CardResult) MobileBankingService.getInstance().parseResult((byte) 104,
								response.getData());
						formeHolder.setTrackTransferCode(result.getTrackingNumber());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
				formeHolder.setFromAccountNumber(requestAchPay.getSrcAccountNumber());
				// The destination is shown as "IR" followed by the stored IBAN body, so a body of
				// 0123 displays as IR0123.
				formeHolder.setToAccountNumber("IR"+requestAchPay.getIban());
				formeHolder.setAmount(requestAchPay.getAmount());
				// The owner shown for this step is taken from the request's arg4 value.
				formeHolder.setOwner(requestAchPay.getArg4());

				break;
			case "OP_TRANSFER_RTGS_2":
				setHeaderImage(R.drawable.title_transfer_satna);
				ReqTransferRtgs2 requestRtgsPay = new ReqTransferRtgs2(request);
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						CardResult result = (CardResult) MobileBankingService.getInstance().parseResult((byte) 104,
								response.getData());
						formeHolder.setTrackTransferCode(result.getTrackingNumber());
						formeHolder.setStatus(getString(R.string.transaction_succeeded));
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
				formeHolder.setFromAccountNumber(requestRtgsPay.getSrcAccountNumber());
				formeHolder.setToAccountNumber("IR"+requestRtgsPay.getIban());
				formeHolder.setAmount(requestRtgsPay.getAmount());
				formeHolder.setOwner(requestRtgsPay.getArg4());

				break;
			case "OP_TRANSFER_ACH_1":
				setHeaderImage(R.drawable.title_transfer_paya);

				// Step-one settlement transfers parse nothing: the status is set to succeeded
				// directly and every detail comes from the request wrapper.
				formeHolder.setStatus(getString(R.string.transaction_succeeded));
				ReqTransferAch2 requestAchPay1 = new ReqTransferAch2(request);
				formeHolder.setFromAccountNumber(requestAchPay1.getSrcAccountNumber());
				formeHolder.setToAccountNumber("IR" + requestAchPay1.getIban());
				formeHolder.setOwner(requestAchPay1.getFullName());
				
				// failed is always false here because this branch never sets it, so only the
				// request and response states decide; only cancel is offered.
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED") 
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);

					continueTransaction.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});		
				} 
				
				break;
			case "OP_TRANSFER_RTGS_1":
				setHeaderImage(R.drawable.title_transfer_satna);

				formeHolder.setStatus(getString(R.string.transaction_succeeded));
				ReqTransferRtgs2 requestRtgsPay1 = new ReqTransferRtgs2(request);
				formeHolder.setFromAccountNumber(requestRtgsPay1.getSrcAccountNumber());
				formeHolder.setToAccountNumber("IR" + requestRtgsPay1.getIban());
				formeHolder.setOwner(requestRtgsPay1.getFullName());
				
				if (request.getStatus().equals("SENT") && response != null && response.getStatus().equals("RECEIVED")
						&& !request.getStatus().equals("CANCELLED") 
						&& request.getNextRequest() == null && !failed) {
					continueTransaction = (Button) findViewById(R.id.btn_continue_transaction);
					cancel = (Button) findViewById(R.id.btn_cancel);

					continueTransaction.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalDataService.getInstance().cancelRequest(request.getRid());
							finish();
						}
					});		
				} 

				break;
			case "OP_PASSWORD":
				setHeaderImage(R.drawable.changepass_title);
	
				if (response != null && response.getStatus().equals("RECEIVED")) {
					try {
						BooleanResult result = (BooleanResult) MobileBankingService.getInstance().parseResult(
								(byte) 99, response.getData());
	
						if (result.success) {
							formeHolder.setStatus(getString(R.string.transaction_succeeded));
						} else {
							// A parsed but unsuccessful password change shows the message for code
							// 1004 rather than the generic failure text.
							formeHolder.setStatus(ServiceException.messageForCode((short) 1004));
						}
					} catch (ServiceException e) {
						formeHolder.setStatus(ServiceException.messageForCode(e.getCode()));
					}
				}
	
				break;
	
		}
		// Checked after the switch so a cancelled request shows the cancelled status, overriding
		// any success or error text a branch set.
		if (request.getStatus().equals("CANCELLED"))
			formeHolder.setStatus(getString(R.string.STATUS_CANCELLED));
			
		// Renders all collected values in one call, so it must come after every setter above.
		formeHolder.populateToView();
	}
	
	/**
	 * Opens PaymentFinalizeActivity with the step-one request's account number, parsed result,
	 * bill and pay ids, uid, and its rid as PARAM_PARENT_REQUEST so the follow-up can be linked to
	 * this request; the account wrapper carries only its number.
	 */
	private void startPaymentFinalize(Request sequenceRequest, PaymentResult sequencePaymentResult) {
		ReqPayBill2 reqPayBill = new ReqPayBill2(sequenceRequest);
		AccountAndType account = new AccountAndType();
		account.accountNumber = reqPayBill.getAccountNumber();
		Intent intent = new Intent(getBaseContext(), PaymentFinalizeActivity.class);
		intent.putExtra("ACCOUNT", account);
		intent.putExtra("RESULT", sequencePaymentResult);
		intent.putExtra("BILL", reqPayBill.getBillNumber());
		intent.putExtra("PAY", reqPayBill.getPayId());
		intent.putExtra("uid", reqPayBill.getUid());
		intent.putExtra("PARAM_PARENT_REQUEST", sequenceRequest.getRid());

		// Launched with request code 2, then this screen finishes so it is not left underneath the
		// finalize screen.
		startActivityForResult(intent, 2);
		finish();
	}
	
	/**
	 * Builds the transfer finalize intent from the step-one request, the owner text joined by the
	 * caller and the transferResult field.
	 */
	private void startTransferFinalize(Request sequenceRequest, String owner) {
		ReqTransfer1 reqTransfer1 = new ReqTransfer1(sequenceRequest);
		AccountAndType account = new AccountAndType();
		account.accountNumber = reqTransfer1.getFromAccountNumber();

		Intent intent = new Intent(getBaseContext(), TransferFinalizeActivity.class);
		intent.putExtra("ACCOUNT", account);
		intent.putExtra("OWNER", owner);
		intent.putExtra("DESTINATION", reqTransfer1.getToAccountNumber());
		// The amount is turned into its string form by concatenation, so a value 5000 is sent as
		// "5000".
		intent.putExtra("AMOUNT", reqTransfer1.getAmount() + "");
		intent.putExtra("PARAM_PARENT_REQUEST", sequenceRequest.getRid());
		// Reads the field rather than a parameter, so it must hold the result parsed for this same
		// request.
		intent.putExtra("PARAM_REFERENCE", transferResult.getReference());
		startActivityForResult(intent, 2);
		
		finish();
	}
	
	/**
	 * Joins the owners the same way the display does, stores them in results, and forwards the
	 * installment figures from the parsed step-one result.
	 */
	private void startInstallmentFinalize(Request sequenceRequest, InstallmentResult sequenceResult) {
		ReqInstallment reqInstallment = new ReqInstallment(sequenceRequest);
		
		// Owners come from the result passed in, not from the earlier display pass, so the text
		// matches that result.
		results = sequenceResult.getOwners();
		StringBuffer destination = new StringBuffer();
		for (int i = 0; i < results.length; i++) {
			GenericResult gr = results[i];
			destination.append(gr.result);
			if (i + 1 < results.length)
				destination.append(", ");
		}
		AccountAndType account = new AccountAndType();
		account.accountNumber = reqInstallment.getFromAccountNumber();
		Intent intent = new Intent(getBaseContext(), PayQestFinalizeActivity.class);
		intent.putExtra("ACCOUNT", account);
		intent.putExtra("OWNER", destination.toString());
		intent.putExtra("DESTINATION", reqInstallment.getToAccountNumber());
		intent.putExtra("AMOUNT", sequenceResult.getInstallmentAmount());
		intent.putExtra("FINE", sequenceResult.getFineAmount());
		intent.putExtra("REMAINED", sequenceResult.getRemainingAmount());
		intent.putExtra("PAYABLE", sequenceResult.getPayableAmount());
		// The installment date is sent as epoch milliseconds, which requires the parsed result to
		// carry a date.
		intent.putExtra("DATE", sequenceResult.getInstallmentDate().getTime());
		intent.putExtra("PARAM_PARENT_REQUEST", sequenceRequest.getRid());
		intent.putExtra("PARAM_REFERENCE", sequenceResult.getReference());
		
		// Request code 2 as in the other finalize launches; this screen then closes.
		startActivityForResult(intent, 2);
		
		finish();
		
	}
	

}
