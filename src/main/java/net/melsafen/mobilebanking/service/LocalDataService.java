/*
 * Keeps the app's banking data in a local database, passing every stored entity through a cipher
 * wrapper (RequestCipher, ResponseCipher, AccountAndTypeCipher and the like) on the way in and
 * out, using the session AesCipher held by MobileBankingApplication. Lookups encrypt a criteria
 * object and hand it to a DAO's findByExample, so matching happens on stored ciphertext and the
 * hit is decrypted before it is returned. An outgoing request is saved as SENDING with a new rid
 * and key. handleResponse later checks the reply's leading id against that rid, stores statements
 * and the Response, and updates the request, while getResultMessage and getStatusMessage turn the
 * stored state into display text. The list readers return empty lists while no session is set, and
 * reEncryptDatabase switches the session between an old and a new cipher so each row is read with
 * one and written with the other.
 */
package net.melsafen.mobilebanking.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.dao.DataAccessHelper;
import net.melsafen.mobilebanking.model.MutualAccount;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.encrypted.AccountAndTypeCipher;
import net.melsafen.mobilebanking.model.encrypted.AccountAndTypeSpecifiedCipher;
import net.melsafen.mobilebanking.model.encrypted.CardHistoryCipher;
import net.melsafen.mobilebanking.model.encrypted.MediaCipher;
import net.melsafen.mobilebanking.model.encrypted.RequestCipher;
import net.melsafen.mobilebanking.model.encrypted.ResponseCipher;
import net.melsafen.mobilebanking.model.encrypted.StatementCodec;
import net.melsafen.mobilebanking.model.request.ReqBalance;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.AccountAndTypeSpecified;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.mobilebanking.model.result.BooleanResult;
import net.melsafen.mobilebanking.model.result.CardHistory;
import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.model.result.PaymentResult;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.util.AesCipher;
import net.melsafen.ui.AppPreferences;

/**
 * Singleton service over the encrypted tables. The DAO fields it uses (requestDao, responseDao,
 * accountAndTypeDao, statementDao, mediaDao, cardHistoryDao, accountAndTypeSpecifiedDao,
 * mutualAccountDao) are not declared in this class, so they come from BranchService or above.
 */
public class LocalDataService extends BranchService {

    /**
     * Logger tagged "DBService"; each instance holds its own, though getInstance hands out one
     * shared instance.
     */
    LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger("DBService");

    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    static LocalDataService instance;

    /**
     * Protected so callers go through getInstance; subclasses and classes in this package can
     * still construct their own.
     */
    protected LocalDataService() {
    }

    /**
     * Creates the instance lazily on first use and returns the same object on each later call that
     * finds it already set.
     */
    public static LocalDataService getInstance() {
        if (instance == null)
            instance = new LocalDataService();
        return instance;
    }

    // #################### requests ####################

    /**
     * Get requests list.
     *
     * @param size
     * @return
     *          request list
     */
    public List<Request> getRequests(long size) {
        // size goes to findRecent unchanged; the rows it returns are still encrypted and are
        // decrypted one by one below.
        List<Request> requests = requestDao.findRecent(size);
        List<Request> decrypted = new ArrayList<Request>();

        // Undecryptable requests are only skipped here, never deleted. Result order follows
        // findRecent.
        for (Request request : requests) {
            // A null from decrypt marks a row that the current session cannot read.
            Request decrypt = new RequestCipher(request).decrypt();
            if (decrypt == null) {
                logger.debug("failed decode log, skipping item...");
            } else {
                decrypted.add(decrypt);
            }
        }

        return decrypted;
    }

    /**
     * Find request by rid
     *
     * @param rid
     * @return
     *          request
     */
    public Request getRequestByRid(String rid) {
        // A null rid returns before any encryption or query is done.
        if (rid == null)
            return null;

        Request reqCrit = new Request();
        reqCrit.setRid(rid);
        // Only the rid is set on the criteria, and it is encrypted because findByExample compares
        // against the stored, encrypted columns; a null from encrypt ends the lookup with null.
        Request encrypted = new RequestCipher(reqCrit).encrypt();

        if (encrypted == null)
            return null;

        List<Request> matchingList = requestDao.findByExample(encrypted);

        // Exactly one match is required: no match, several matches or a null list all give null.
        if (matchingList != null && matchingList.size() == 1)
            return new RequestCipher(matchingList.get(0)).decrypt();

        return null;
    }

    /**
     * Set new request.
     *
     * @param entity
     */
    public void saveRequest(Request entity) {
        try {
            byte[] key;
            // Register and login start a new session: a fresh AES key is generated and installed
            // as the session key, while every other operation reuses the key held in
            // AppPreferences.
            if (entity.getOperation().equals("OP_REGISTER")
                    || entity.getOperation().equals("OP_LOGIN")) {
                key = RequestBuilder.generateAesKey();

                MobileBankingApplication.setSessionKey(key);
            } else {
                key = AppPreferences.getAes();
            }

            // The rid is the clock in milliseconds as a decimal string, e.g. 123456789 becomes
            // "123456789"; handleResponse later reads a long from the reply and compares its
            // decimal form with this value.
            entity.setRid(String.valueOf(System.currentTimeMillis()));
            entity.setDate(System.currentTimeMillis());
            // SENDING is the starting status; getStatusMessage shows the waiting text for such a
            // request until a response is attached.
            entity.setStatus("SENDING");
            // The key is kept as Base64 text so getRequestKey can decode it back to bytes for this
            // rid.
            entity.setKey(AppPreferences.encodeBase64(key));

            Request encrypted = new RequestCipher(entity).encrypt();
            requestDao.insert(encrypted);
            // The id that insert gives the encrypted copy is copied to the caller's object, so a
            // later updateRequest on that object targets the same row.
            entity.setId(encrypted.getId());

        } catch (Throwable e) {
            // Any failure, including a null operation, is only logged: the caller gets no signal,
            // and the entity may already carry the new rid, date and status without a stored row.
            logger.error("createRequest", e);
        }
    }

    /**
     * Saves response.
     * @param response
     */
    public void saveResponse(Response response) {
        // encrypt
        Response encrypted = new ResponseCipher(response).encrypt();
        responseDao.insert(encrypted);

        // Copies the id set by insert back so the request that holds this response can refer to
        // its row when it is written.
        response.setId(encrypted.getId());
    }

    /**
     * Find account by their number.
     *
     * @param accountNumber
     *            account number to find.
     * @return account file or null.
     */
    public AccountAndType getAccountByNumber(String accountNumber) {
        AccountAndType criteria = new AccountAndType();
        criteria.setAccountNumber(accountNumber);
        // As in getRequestByRid, only the account number is set and encrypted so it can match the
        // stored ciphertext.
        AccountAndType encrypted = new AccountAndTypeCipher(criteria).encrypt();

        if (encrypted == null)
            return null;

        List<AccountAndType> matchingList = accountAndTypeDao
                .findByExample(encrypted);

        // Unlike the request lookups, any number of matches is accepted and the first one is
        // decrypted.
        if (matchingList != null && matchingList.size() != 0) {
            return new AccountAndTypeCipher(
                    matchingList.get(0)).decrypt();
        }
        return null;
    }

    /**
     * Stores the changes of the request.
     *
     * @param request
     */
    public void updateRequest(Request request) {
        Request encrypted = new RequestCipher(request).encrypt();
        // A request that cannot be encrypted is dropped without an update or a log entry.
        if(encrypted !=null) {
            requestDao.update(encrypted);
        }
    }

    /**
     * Find request with next request to be equal with nextRequest
     *
     * @param nextRequest
     * @return found request. null if cannot be found or multiple results.
     */
    public Request getRequestByNext(Request nextRequest) {
        Request reqCrit = new Request();
        // The criteria carries only nextRequest, so the search looks for the stored request that
        // links to the given one.
        reqCrit.setNextRequest(nextRequest);

        Request encrypted = new RequestCipher(reqCrit).encrypt();
        if (encrypted == null)
            return null;

        List<Request> matchingList = requestDao
                .findByExample(encrypted);
        // Returns null unless exactly one stored request matches.
        if (matchingList == null || matchingList.size() != 1)
            return null;

        return new RequestCipher(matchingList.get(0)).decrypt();
    }

    /**
     * Saves account and types to database.
     *
     * @param accounts
     */
    public void saveAccounts(AccountAndType[] accounts) {
        // All stored accounts are replaced under a lock on accountAndTypeDao. An empty array leaves
        // the store empty.
        synchronized (accountAndTypeDao) {
            // Deleting and inserting inside one lock on the DAO stops other code that also
            // synchronizes on accountAndTypeDao from interleaving with the rewrite.
            accountAndTypeDao.deleteAll();

            // encode and save.
            for (AccountAndType accountAndType : accounts) {
                // Each account is encrypted with the session cipher current at call time.
                AccountAndType encoded = new AccountAndTypeCipher(accountAndType).encrypt();
                accountAndTypeDao.insert(encoded);
            }
        }
    }

    /**
     * Saves specified accounts to database.
     *
     * @param accountsSpecified
     */
    public void saveSpecifiedAccounts(AccountAndTypeSpecified[] accountsSpecified) {
        // clear
        accountAndTypeSpecifiedDao.deleteAll();

        // encode and save.
        for (AccountAndTypeSpecified accountAndType : accountsSpecified) {
            // Rows were cleared just above, so afterwards the table holds only the passed entries,
            // each encrypted with the current session; reEncryptDatabase relies on this by
            // switching to the new session before calling here.
            AccountAndTypeSpecified encoded = new AccountAndTypeSpecifiedCipher(accountAndType).encrypt();
            accountAndTypeSpecifiedDao.insert(encoded);
        }
    }

    /**
     * Delete and then Re-create medias list.
     *
     * @param medias
     *            list.
     */
    public void saveMedias(Media[] medias) {
        // Medias are replaced wholesale under a lock on mediaDao; nothing from the previous
        // list survives.
        synchronized (mediaDao) {
            mediaDao.deleteAll();

            // encode and save.
            for (Media media : medias) {
                // Each media is encrypted with the session in force when this runs.
                mediaDao
                        .insert(new MediaCipher(media).encrypt());
            }
        }
    }

    /**
     * Save recenty flow list.
     *
     * @param accountStatements
     * @param accountNumber
     */
    public synchronized void saveStatements(Statement[] accountStatements, String accountNumber) {
        // The account is found by its encrypted number so the statements can be tied to its stored
        // id; an unknown number logs and returns, leaving that account's stored statements
        // untouched.
        AccountAndType accountAndType = getAccountByNumber(accountNumber);
        if (accountAndType == null) {
            logger.error("cannot save statements, null account");
            return;
        }

        // The method already locks this instance; the inner lock on statementDao makes the
        // delete-then-insert of one account's statements a single step for any other code that
        // locks statementDao.
        synchronized (statementDao) {
            // delete old items.
            statementDao.deleteStatementsByAccountId(accountAndType.getId());

            // save new items.
            for (Statement statement : accountStatements) {
                // Each caller-supplied statement is changed in place to point at the account,
                // which links the inserted row to it.
                statement.setAccountAndType(accountAndType);
                statementDao
                        .insert(new StatementCodec(statement).encrypt());
            }
        }
    }

    /**
     * Find response for a given request rid.
     *
     * @param rid
     * @return
     */
    public Response getResponseByRid(String rid) {
        // Null for an unknown rid; otherwise whatever response the decrypted request carries,
        // which getStatusMessage treats as still waiting when it is null.
        Request request = getRequestByRid(rid);
        return request != null ? request.getResponse() : null;
    }

    /**
     * Cancel request by rid.
     *
     * @param rid
     * @return false if cannot be found.
     */
    public boolean cancelRequest(String rid) {
        Request request = getRequestByRid(rid);
        if (request != null) {
            // Once stored as CANCELLED, handleResponse ignores any later reply and
            // getResultMessage reports the request as cancelled.
            request.setStatus("CANCELLED");
            updateRequest(request);
            return true;
        }

        return false;
    }

    /**
     * Handle responded data. do required operations for response got.
     *
     * @param request
     * @param data
     */
    public void handleResponse(Request request, byte[] data) {
        // A null request means no stored request matched the reply, so there is nothing to attach
        // it to.
        if (request == null) {
            logger.error("Cannot set response: null request, wrong sms/device changed no such request!");
            return;
        }

        // Replies to cancelled requests are dropped without storing a response.
        if (request.getStatus().equals("CANCELLED")) {
            logger.info("Request already cancelled. ignored response.");
            return;
        }

        // validate and get first token; stays -1 if it cannot be read
        long rid = -1;
        {
            // The reply must start with the request id as an 8-byte big-endian long, as
            // DataInputStream.readLong reads it; for example the bytes 00 00 00 00 07 5B CD 15
            // give 123456789. Fewer than eight bytes throw, which is logged, and rid stays -1.
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream d = new DataInputStream(input);
            try {
                rid = d.readLong();
            } catch (Exception e) {
                logger.error("failed to read request id from data stream of response, ignoring response.", e);
            } finally {
                try {
                    d.close();
                    input.close();
                } catch (Exception e) {
                    logger.error("failed closing response data stream, Not fatal.", e);
                }
            }
        }

        // The check compares decimal strings, so a read rid of 123456789 matches only a stored rid
        // "123456789"; a mismatch, including the -1 from an unreadable stream against a
        // clock-based rid, marks the request FAILED and stores no response.
        if (!String.valueOf(rid).equals(request.getRid())) {
            try {
                logger.error("Response rid got is not for request sent!");
                request.setStatus("FAILED");
                updateRequest(request);

            } catch (Exception e2) {
                // An error while recording the failure is swallowed; the method returns either
                // way.
                logger.error("failed catching security exception!");
            }
            return;
        }

        // save flow list
        try {
            // For a statement query the reply is parsed as an array of statements with type code
            // 0x62, the same value as the 98 used for this operation in getResultMessage.
            if (request.getOperation().equals("OP_QUERY_FLOW_LIST")) {
                Statement[] flows = (Statement[]) MobileBankingService.getInstance()
                        .parseResults((byte) 0x62, data);
                if (flows != null) {
                    // ReqBalance is built from the stored request to read the account number from
                    // it, which saveStatements needs to find the account.
                    ReqBalance balance = new ReqBalance(
                            request);
                    saveStatements(flows, balance
                            .getAccountNumber());
                }
            }
        } catch (Exception e1) {
            // A parse or save failure here is only logged; the response below is still built and
            // stored.
            logger.error("failed saving flow list got!", e1);
        }

        // set response
        Response response = new Response();
        request.setResponse(response);

        // The id is stored back as a decimal string, which equals the request's rid since the two
        // passed the comparison above.
        response.setRid(String.valueOf(rid));
        response.setStatus("RECEIVED");
        response.setData(data);
        // extractUid keeps an existing uid and otherwise parses one from the reply. The response
        // is saved before the request is updated, so it already has an id when the request row
        // that refers to it is written.
        request.setUid(extractUid(request, data));

        // save in databse
        saveResponse(response);
        // store the updated request
        updateRequest(request);
    }

    /**
     * Returns the request's existing uid untouched; otherwise only OP_PASSWORD, OP_TRANSFER_2,
     * OP_PAY_BILL_2 and OP_BLOCK have a uid parsed from the reply, each with its own type code,
     * and every other operation yields null.
     */
    protected String extractUid(Request request, byte[] data) {
        if (request.getUid() != null)
            return request.getUid();

        String uid = null;
        MobileBankingService service = MobileBankingService.getInstance();
        try {
            // A null operation makes this String switch throw NullPointerException, which the
            // catch below turns into a null uid like any parse failure.
            switch (request.getOperation()) {
                case "OP_PASSWORD":
                    uid = service.parseResult((byte) 99, data).uid;
                    break;
                case "OP_TRANSFER_2":
                    uid = service.parseResult((byte) 116, data).uid;
                    break;
                case "OP_PAY_BILL_2":
                    uid = service.parseResult((byte) 112, data).uid;
                    break;
                case "OP_BLOCK":
                    uid = service.parseResult((byte) 107, data).uid;
                    break;

            }
        } catch (Exception e) {
            // Parse errors are logged and give null, so handleResponse stores the request without
            // a uid.
            logger.error("failed extracting iud", e);
        }

        return uid;
    }

    /**
     * Deletes the request's response row, then the request, then walks nextRequest recursively; a
     * chain of three linked requests goes three calls deep, and a null request does nothing.
     */
    public void deleteRequestChain(Request request) {
        if (request == null)
            return;

        if(request.getResponse() != null) {
            responseDao.delete(request.getResponse());
        }
        requestDao.delete(request);

        if (request.getNextRequest() != null) {
            deleteRequestChain(request.getNextRequest());
        }
    }

    /**
     * Cancelled requests return at once; otherwise the text from getStatusMessage is the default,
     * replaced only when the response is RECEIVED and the operation is one listed below.
     */
    public String getResultMessage(Context context, Request request) {
        if (request.getStatus().equals("CANCELLED"))
            return context.getString(R.string.STATUS_CANCELLED);

        Response response = request.getResponse();
        String result = getStatusMessage(context, request);
        // Each case re-parses the stored reply with the operation's type code and uses only
        // whether parsing succeeds and, for boolean results, the success flag; the parsed values
        // are discarded.
        switch (request.getOperation()) {
            case "OP_LOGIN":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                try {
                    MobileBankingService.getInstance().parseResult(
                            (byte) 108, response.getData());
                    result = context
                            .getString(R.string.transaction_succeeded);
                } catch (ServiceException e) {
                    // A ServiceException from parsing is turned into text by its code through
                    // messageForCode, which does not take the Context.
                    result = ServiceException.messageForCode(e.getCode());
                }
                }
                break;
            case "OP_PASSWORD":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        BooleanResult booleanResult = (BooleanResult) MobileBankingService
                                .getInstance().parseResult(
                                        (byte) 99, response.getData());

                        // For OP_PASSWORD a false success flag reports the message for code 1004,
                        // whereas OP_COMMITSPECIFIEDACCOUNTS and OP_BLOCK report
                        // transaction_failed in that case.
                        if (booleanResult.success) {
                        result = context
                                .getString(R.string.transaction_succeeded);
                        } else {
                            result = ServiceException
                                    .messageForCode((short) 1004);
                        }
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_SEC_PASSWORD":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                        (byte) 101, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_ACCOUNTS":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        // List results go through parseResults rather than parseResult;
                        // OP_QUERY_FLOW_LIST, OP_MEDIAS and OP_SPECIFIEDACCOUNTS do the same.
                        MobileBankingService.getInstance().parseResults(
                                (byte) 97, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_QUERY_FLOW_LIST":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResults(
                                (byte) 98, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_QUERY_REMAIN":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        RemainResult remainResult = (RemainResult) MobileBankingService
                                .getInstance().parseResult(
                                        (byte) 114, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_QUERY_REMAIN_SHETAB":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        RemainResult remainResult = (RemainResult) MobileBankingService
                                .getInstance().parseResult(
                                        (byte) 122, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_TRANSFER_1":
                if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 115, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_TRANSFER_SHETAB_1":
                if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 121, response.getData());
                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_TRANSFER_2":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 116, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_TRANSFER_SHETAB_2":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 120, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            // Both first-step payment operations share one branch and type code 111.
            case "OP_PAY_BILL_1":
            case "OP_PAYMENT_SHETAABI_1":
                if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
                    try {
                        PaymentResult payResult = (PaymentResult) MobileBankingService
                                .getInstance().parseResult(
                                        (byte) 111, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;

            // Both second-step payment operations share type code 112, the same code extractUid
            // uses for OP_PAY_BILL_2.
            case "OP_PAYMENT_SHETAABI_2":
            case "OP_PAY_BILL_2":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 112, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_PAY_QEST_1":
                if (response != null && response.getStatus().equals("RECEIVED") && !request.getStatus().equals("CANCELLED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 110, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_MEDIAS":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResults(
                                (byte) 109, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_UN_REGISTER":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 117, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_REGISTER":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResult(
                                (byte) 105, response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_SPECIFIEDACCOUNTS":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        MobileBankingService.getInstance().parseResults(
                                (byte) 102,
                                response.getData());

                        result = context
                                .getString(R.string.transaction_succeeded);
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_COMMITSPECIFIEDACCOUNTS":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        BooleanResult booleanResult = (BooleanResult) MobileBankingService
                                .getInstance()
                                .parseResult(
                                        (byte) 100,
                                        response.getData());

                        if (booleanResult.success) {
                            result = context
                                    .getString(R.string.transaction_succeeded);
                        } else {
                            result = context
                                    .getString(R.string.transaction_failed);
                        }
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            case "OP_BLOCK":
                if (response != null && response.getStatus().equals("RECEIVED")) {
                    try {
                        BooleanResult booleanResult = (BooleanResult) MobileBankingService
                                .getInstance().parseResult(
                                        (byte) 107, response.getData());

                        if (booleanResult.success) {
                            result = context
                                    .getString(R.string.transaction_succeeded);
                        } else {
                            result = context
                                    .getString(R.string.transaction_failed);
                        }
                    } catch (ServiceException e) {
                        result = ServiceException.messageForCode(e.getCode());
                    }
                }
                break;
            // Any operation not listed keeps the status message.
            default:
                break;
        }

        return result;
    }

    /**
     * Request status wins over response status: CANCELLED or FAILED on the request decide the
     * text; otherwise a missing response means waiting, and a response status of RECEIVED,
     * CANCELLED or FAILED picks the matching string. Any other response status leaves the empty
     * string, so a SENDING request whose response has some other status returns "".
     */
    public String getStatusMessage(Context context, Request request) {
        String result = "";
        if (request.getStatus().equals("CANCELLED")) {
            result = context.getString(R.string.STATUS_CANCELLED);
        } else if (request.getStatus().equals("FAILED")) {
            result = context.getString(R.string.STATUS_FAILED);
        } else {
            // A response whose status is null would make the switch below throw
            // NullPointerException.
            if (request.getResponse() == null) {
                result = context.getString(R.string.waiting_for_response);
            } else
                switch (request.getResponse().getStatus()) {
                    case "RECEIVED":
                        result = context.getString(R.string.RESPONSE_RECEIVCED);
                        break;
                    case "CANCELLED":
                        result = context.getString(R.string.STATUS_CANCELLED);
                        break;
                    case "FAILED":
                        result = context.getString(R.string.STATUS_FAILED);
                        break;
                    default:
                        break;
                }
        }
        return result;
    }

    // ################### banking utils ###################

    @Override
    public List<BankBranch> findBranches(String bankCode) {
        // The three overrides only forward to BranchService, exposing its branch lookups through
        // this singleton.
        return super.findBranches(bankCode);
    }

    @Override
    public List<BankBranch> findBranches(String bankCode, String branchCode,
                                         String keyword) {
        return super.findBranches(bankCode, branchCode, keyword);
    }

    @Override
    public BankBranch findBranch(long branchId) {
        return super.findBranch(branchId);
    }

    /**
     * Upserts by card number: the number alone is encrypted as criteria, an existing row is
     * decrypted, given the new owners and last-use value, re-encrypted and updated, and otherwise
     * a new row is inserted. If the criteria cannot be encrypted nothing is written.
     */
    public void saveCardHistory(String cardNumber, String cardOwners,
                                String lastUse) {
        CardHistory history = new CardHistory();
        history.setCardNumber(cardNumber);

        // find history of this card
        CardHistory encryptedCriteria = new CardHistoryCipher(history).encrypt();
        if (encryptedCriteria != null) {
            List<CardHistory> historyList = cardHistoryDao
                    .findByExample(encryptedCriteria);
            if (historyList != null && historyList.size() > 0) {
                // this card is already in history list, update it
                CardHistory old = historyList.get(0);
                // Decrypting the stored row rather than reusing the criteria keeps the row's id
                // and its other stored fields for the update.
                CardHistory decrypted = new CardHistoryCipher(old).decrypt();
                decrypted.setDateLastUsed(lastUse);
                decrypted.setCardOwners(cardOwners);
                cardHistoryDao
                        .update(new CardHistoryCipher(decrypted).encrypt());
            } else {
                // this card is not in the list, add it
                history.setDateLastUsed(lastUse);
                history.setCardOwners(cardOwners);
                cardHistoryDao
                        .insert(new CardHistoryCipher(history).encrypt());
            }
        }
    }

    /**
     * Only the first matching row is deleted; a failed encryption or no match leaves the table
     * unchanged.
     */
    public void deleteCardHistory(String cardNumber) {
        CardHistory c = new CardHistory();
        c.setCardNumber(cardNumber);
        CardHistory encrypted = new CardHistoryCipher(c).encrypt();
        if (encrypted != null) {
            List<CardHistory> matchingList = cardHistoryDao
                    .findByExample(encrypted);
            if (matchingList != null && matchingList.size() > 0)
                cardHistoryDao.delete(matchingList.get(0));
        }
    }

    /**
     * Get list of cards and owners
     *
     * @param max
     *            maximum number of result needed
     */
    public List<CardHistory> getCardHistories(int max) {
        // this method may be in thread with no session started.
        if (MobileBankingApplication.getSession() == null) {
            // No session means no cipher to decrypt with, so an empty list is returned without
            // touching the table.
            logger.debug("No database Encrypter available yet. No login yet or application recreated. Returning empty list.");
            return new ArrayList<CardHistory>();
        }

        // max limits how many recent rows findLatest returns; reEncryptDatabase passes
        // Integer.MAX_VALUE to read them all.
        List<CardHistory> encryptedHistories = cardHistoryDao
                .findLatest(max);
        List<CardHistory> decryptedHistories = new ArrayList<CardHistory>();
        for (CardHistory h : encryptedHistories) {
            CardHistory history = new CardHistoryCipher(h).decrypt();
            if (history == null) {
                // Unreadable rows are deleted here, unlike getRequests, which only skips them.
                cardHistoryDao.delete(h);
                logger.debug("failed decoding history card, deleted and skipped item...");
            } else {
                decryptedHistories.add(history);
            }
        }

        return decryptedHistories;
    }

    /**
     * Get statements stored for the given account, newest first.
     *
     * @return list of statements in history.
     */
    public List<Statement> getStatements(Long accountId) {
        // this method may be in thread with no session started.
        if (MobileBankingApplication.getSession() == null) {
            logger.debug("No database Encrypter available yet. No login yet or application recreated. Returning empty list.");
            return new ArrayList<Statement>();
        }

        // Rows for the given account id are decrypted one by one; rows that fail are deleted
        // through deleteStatement and left out.
        List<Statement> encodedHistories = statementDao
                .findStatementsByAccountId(accountId);
        List<Statement> decodedHistories = new ArrayList<Statement>();
        for (Statement h : encodedHistories) {
            Statement history = new StatementCodec(h).decrypt();
            if (history == null) {
                deleteStatement(h);
                logger.debug("failed decoding flow list, deleted and skipped item...");
            } else {
                decodedHistories.add(history);
            }
        }

        // sort in date
        @SuppressWarnings("rawtypes")
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareStatements((Statement) o1, (Statement) o2);
            }

            public int compareStatements(Statement c1, Statement c2) {
                return c2.getTransactionDate().compareTo(c1.getTransactionDate());
            }
        };
        Collections.sort(decodedHistories, comparator);

        return decodedHistories;
    }

    /**
     * Like the other private delete helpers, used only to drop rows the current session cannot
     * decrypt.
     */
    private void deleteStatement(Statement flow) {
        statementDao.delete(flow);
    }

    public List<Media> getMedias() {
        // this method may be in thread with no session started.
        if (MobileBankingApplication.getSession() == null) {
            logger.debug("No database Encrypter available yet. No login yet or application recreated. Returning empty list.");
            return new ArrayList<Media>();
        }

        List<Media> decryptedMedias = new ArrayList<Media>();
        // All media rows are read; no limit or order is applied here.
        List<Media> items = mediaDao.getAll();
        for (Media media : items) {
            Media decrypted = new MediaCipher(media).decrypt();
            if (decrypted == null) {
                deleteMedia(media);
                logger.debug("failed decode, deleted and skipped item...");
            } else {
                decryptedMedias.add(decrypted);
            }
        }

        return decryptedMedias;
    }

    private void deleteMedia(Media m) {
        mediaDao.delete(m);

    }

    /**
     * Same pattern as the other readers: no session gives an empty list, and accounts that fail to
     * decrypt are deleted and left out.
     */
    public List<AccountAndType> getAccounts() {
        // this method may be in thread with no session started.
        if (MobileBankingApplication.getSession() == null) {
            logger.debug("No database Encrypter available yet. No login yet or application recreated. Returning empty list.");
            return new ArrayList<AccountAndType>();
        }

        List<AccountAndType> accountList = new ArrayList<AccountAndType>();
        List<AccountAndType> encodedAccountList = accountAndTypeDao
                .getAll();
        for (AccountAndType accountAndType : encodedAccountList) {
            AccountAndType decrypted = new AccountAndTypeCipher(accountAndType).decrypt();
            if (decrypted == null) {
                deleteAccount(accountAndType);
                logger.error("failed decode AccountAndType, deleted and skipped item...");
            } else {
                accountList.add(decrypted);
            }
        }

        return accountList;
    }

    private void deleteAccount(AccountAndType accountAndType) {
        accountAndTypeDao.delete(accountAndType);
    }

    /**
     * Return AccountAndType List Specific
     */
    public List<AccountAndTypeSpecified> getSpecifiedAccounts() {
        // this method may be in thread with no session started.
        if (MobileBankingApplication.getSession() == null) {
            logger.debug("No database Encrypter available yet. No login yet or application recreated. Returning empty list.");
            return new ArrayList<AccountAndTypeSpecified>();
        }

        List<AccountAndTypeSpecified> decryptedSpecifiedAccounts = new ArrayList<>();

        // All specified-account rows are read; those that fail to decrypt are deleted, so
        // reEncryptDatabase's later saveSpecifiedAccounts rewrites only the rows that survived.
        List<AccountAndTypeSpecified> matchingList = accountAndTypeSpecifiedDao.getAll();

        for (AccountAndTypeSpecified c : matchingList) {
            AccountAndTypeSpecified decrypted = new AccountAndTypeSpecifiedCipher(c).decrypt();
            if (decrypted == null) {
                deleteSpecifiedAccount(c);
                logger.debug("failed decoding account specific, deleted and skipped item...");
            } else {
                decryptedSpecifiedAccounts.add(decrypted);
            }
        }
        return decryptedSpecifiedAccounts;
    }

    private void deleteSpecifiedAccount(AccountAndTypeSpecified c) {
        accountAndTypeSpecifiedDao.delete(c);
    }

    /**
     * The long rid becomes the same decimal string saveRequest stores; the Base64 key saved there
     * is decoded back to bytes, or null is returned for an unknown rid.
     */
    public byte[] getRequestKey(long rid) {
        Request request = getRequestByRid(String.valueOf(rid));

        return request != null ? AppPreferences.decodeBase64(request.getKey()) : null;
    }

    /**
     * Re-encrypt whole database with given new password
     *
     * @param newPassword next password.
     */
    public void reEncryptDatabase(String newPassword) {
        // Order matters throughout: the old session is set before each read and the new one before
        // each write, because the ciphers and AppPreferences work with whichever session is
        // current.
        AesCipher oldSession = MobileBankingApplication.getSession();
        AesCipher newSession = new AesCipher(newPassword);

        // re-save aes in preferences
        logger.debug("re-saving aes key...");
        // getAes reads the stored key under the old session and setAes writes it again under the
        // new one.
        MobileBankingApplication.setSession(oldSession);
        byte[] key = AppPreferences.getAes();
        MobileBankingApplication.setSession(newSession);
        AppPreferences.setAes(key);

        // convert pending and other requests+Response of them.
        List<Request> requests = requestDao
                .findAll();
        logger.debug("#Count of requests is " + requests.size());

        // t holds the start time for each phase's timing log and is reset before each phase.
        long t = System.currentTimeMillis();

        List<Request> convertedRequests = new ArrayList<Request>();
        List<Response> convertedResponses = new ArrayList<Response>();
        // A writable database is opened directly so request and response rows can be replaced from
        // raw column values instead of going through the DAOs.
        SQLiteDatabase localDB = new DataAccessHelper(
                MobileBankingApplication.mobileBankingApplication).getWritableDatabase();
        localDB.execSQL("PRAGMA foreign_keys=OFF;");
        localDB.beginTransaction();
        // All requests are converted in memory first; a row that fails to decrypt under the old
        // session or to encrypt under the new one is left out and stays in the table as it was.
        for (Request e : requests) {
            // The session is switched for each row because decrypt and encrypt alternate inside
            // the loop.
            MobileBankingApplication.setSession(oldSession);
            Request d = new RequestCipher(e).decrypt();
            if (d != null) {
                MobileBankingApplication.setSession(newSession);
                Request en = new RequestCipher(d).encrypt();
                if (en != null) {
                    convertedRequests.add(en);
                    // Responses reached through the re-encrypted request are collected for the
                    // response table.
                    if (en.getResponse() != null) {
                        convertedResponses.add(en.getResponse());
                    }
                }
            }
        }

        // update requests and responses
        for (Request req : convertedRequests) {
            // Each row is rebuilt with its own REQ_ID so replace overwrites it in place;
            // REQ_NEXT_ID and RES_ID are set only when a link exists, so an unlinked request gets
            // the column default there.
            ContentValues values = new ContentValues();
            values.put("REQ_ID", req.getId());
            values.put("REQ_RID", req.getRid());
            values.put("REQ_DATE", req.getDate());
            values.put("REQ_OPERATION", req.getOperation());
            values.put("REQ_STATUS", req.getStatus());
            values.put("REQ_KEY", req.getKey());
            values.put("REQ_ARG1", req.getArg1());
            values.put("REQ_ARG2", req.getArg2());
            values.put("REQ_ARG3", req.getArg3());
            values.put("REQ_ARG4", req.getArg4());
            values.put("REQ_ARG5", req.getArg5());
            values.put("REQ_ARG6", req.getArg6());
            values.put("REQ_ARG7", req.getArg7());
            values.put("REQ_ARG8", req.getArg8());
            values.put("REQ_ARG9", req.getArg9());
            values.put("REQ_ARG10", req.getArg10());
            values.put("REQ_ARG11", req.getArg11());
            values.put("REQ_ARG12", req.getArg12());
            values.put("REQ_ARG13", req.getArg13());
            values.put("REQ_ARG14", req.getArg14());
            values.put("REQ_ARG15", req.getArg15());
            values.put("REQ_UID", req.getUid());
            if (req.getNextRequest() != null) {
                values.put("REQ_NEXT_ID", req.getNextRequest().getId());
            }
            if (req.getResponse() != null) {
                values.put("RES_ID", req.getResponse().getId());
            }
            localDB.replace("TBL_REQUEST", null, values);
        }

        // Responses are replaced by RES_ID after the requests, inside the same transaction.
        for (Response res : convertedResponses) {
            ContentValues values = new ContentValues();
            values.put("RES_ID", res.getId());
            values.put("RES_DATA", res.getData());
            values.put("RES_RID", res.getRid());
            values.put("RES_STATUS", res.getStatus());
            localDB.replace("TBL_RESPONSE", null, values);
        }
        localDB.setTransactionSuccessful();
        localDB.endTransaction();
        localDB.execSQL("PRAGMA foreign_keys=ON;");
        localDB.close();

        logger.debug("Request convert took " + (System.currentTimeMillis() - t));

        // convert specific accounts
        t = System.currentTimeMillis();
        logger.debug("Converting specific accounts...");
        // getSpecifiedAccounts decrypts under the old session and deletes any row it cannot read;
        // saveSpecifiedAccounts then clears the table and inserts the rest under the new session.
        MobileBankingApplication.setSession(oldSession);
        List<AccountAndTypeSpecified> specifiedAccountList = getSpecifiedAccounts();
        logger.debug("#count is " + specifiedAccountList.size() + "...");

        MobileBankingApplication.setSession(newSession);
        saveSpecifiedAccounts(specifiedAccountList
                .toArray(new AccountAndTypeSpecified[0]));
        logger.debug("Specific accounts convert took " + (System.currentTimeMillis() - t));

        // convert cards from card-history
        t = System.currentTimeMillis();
        logger.debug("Converting cards from history...");
        MobileBankingApplication.setSession(oldSession);
        // All card histories are read under the old session and the table is cleared before
        // switching, so each saveCardHistory below finds no match and inserts; a card number
        // appearing twice would update the row inserted first.
        List<CardHistory> cardList = getCardHistories(Integer.MAX_VALUE);
        clearCardHistories();
        logger.debug("#count is " + cardList.size() + "...");

        MobileBankingApplication.setSession(newSession);
        for (CardHistory history : cardList) {
            saveCardHistory(history.getCardNumber(),
                    history.getCardOwners(),
                    history.getDateLastUsed());
        }
        logger.debug("Cards from history convert took " + (System.currentTimeMillis() - t));

        // convert medias
        t = System.currentTimeMillis();
        logger.debug("converting medias...");
        MobileBankingApplication.setSession(oldSession);
        // Medias take the same read-old, save-new path through saveMedias, which replaces the
        // whole table.
        List<Media> mediaList = getMedias();
        logger.debug("#count is " + mediaList.size() + "...");

        MobileBankingApplication.setSession(newSession);
        saveMedias(mediaList.toArray(new Media[0]));
        logger.debug("Medias convert took " + (System.currentTimeMillis() - t));

        // convert accounts
        t = System.currentTimeMillis();
        logger.debug("converting accounts...");
        MobileBankingApplication.setSession(oldSession);
        // Accounts are updated in place rather than through saveAccounts, which deletes all rows
        // first, so each keeps its id and the ACC_ID values written for statements below still
        // point at it.
        List<AccountAndType> accounts = getAccounts();
        logger.debug("count is " + accounts.size() + "...");

        MobileBankingApplication.setSession(newSession);
        for (AccountAndType d : accounts) {
            AccountAndType en = new AccountAndTypeCipher(d).encrypt();
            if (en != null)
                accountAndTypeDao.update(en);
        }
        logger.debug("Accounts convert took " + (System.currentTimeMillis() - t));

        // convert statements
        t = System.currentTimeMillis();
        logger.debug("Converting statements...");

        List<Statement> convertedStatements = new ArrayList<Statement>();

        List<Statement> statements = statementDao
                .findStatementsByAccountId(null);
        logger.debug("count is " + statements.size() + "...");
        for (Statement statement : statements) {
            MobileBankingApplication.setSession(oldSession);
            // The linked account is held aside and cleared before decrypting, then set back on the
            // re-encrypted copy so ACC_ID can be written from it below.
            AccountAndType accountAndType = statement.getAccountAndType();
            statement.setAccountAndType(null);
            Statement d = new StatementCodec(statement).decrypt();
            if (d != null) {
                MobileBankingApplication.setSession(newSession);

                Statement en = new StatementCodec(d).encrypt();
                if (en != null) en.setAccountAndType(accountAndType);
                if (en != null)
                    convertedStatements.add(en);
            }
        }

        logger.debug("Now updating statements in batch...");
        // A second direct connection writes statements in one transaction, replacing each by
        // STATE_ID; foreign keys stay on for this part.
        SQLiteDatabase d = new DataAccessHelper(
                MobileBankingApplication.mobileBankingApplication).getWritableDatabase();
        d.beginTransaction();
        for (Statement statement : convertedStatements) {
            ContentValues values = new ContentValues();
            values.put("STATE_ID", statement.getId());
            values.put("STATE_AMOUNT", statement.getAmount());
            values.put("STATE_BALANCE", statement.getBalance());
            values.put("STATE_DESCRIPTION", statement.getDescription());
            values.put("STATE_DATE", statement.getTransactionDate());
            values.put("STATE_TYPE", statement.getTransactionType());
            // ACC_ID comes from the account restored above, keeping each statement tied to the
            // same account row.
            values.put("ACC_ID", statement.getAccountAndType().getId());
            d.replace("TBL_STATEMENT", null, values);
        }
        d.setTransactionSuccessful();
        d.endTransaction();
        d.close();

        logger.debug("Statements convert took " + (System.currentTimeMillis() - t));

        // The new session is left active for the rest of the app.
        MobileBankingApplication.setSession(newSession);
        logger.debug("Done.");
    }

    /**
     * Empties the card history table; reEncryptDatabase calls it between reading and rewriting the
     * cards.
     */
    private void clearCardHistories() {
        cardHistoryDao.deleteAll();
    }

    /**
     * Mutual accounts are read and written through mutualAccountDao with no cipher, so
     * reEncryptDatabase does not touch them.
     */
    public List<MutualAccount> getMutualAccounts() {
        return mutualAccountDao.findAll();
    }

    /**
     * type is passed to findByType unchanged.
     */
    public List<MutualAccount> getMutualAccounts(int type) {
        return mutualAccountDao.findByType(type);
    }

    public void saveMutualAccount(MutualAccount mutualAccount) {
        mutualAccountDao.insert(mutualAccount);
    }

    public void updateMutualAccount(MutualAccount mutualAccount) {
        // Updating overwrites the row with the same id. Mutual accounts pass to
        // mutualAccountDao with no cipher applied here.
        mutualAccountDao.updateById(mutualAccount);
    }

    /**
     * Deletes by row id alone; no lookup or decryption is involved.
     */
    public void deleteMutualAccount(long id) {
        mutualAccountDao.deleteById(id);
    }
}
