/*
 * Robolectric tests of LocalDataService's storage rules, run against the singleton the way screens
 * and transports use it. Before each test, a session cipher and an AES key are put in place as a
 * login would leave them. Requests are saved with time-based rids and read back through the
 * encryption, replies are matched to requests by the rid they carry, and all stored data must
 * survive a password change. The column helper reads the database directly to confirm that what
 * sits on disk is not the plain value.
 */
package net.melsafen.mobilebanking.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.dao.DataAccessHelper;
import net.melsafen.mobilebanking.model.MutualAccount;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;
import net.melsafen.mobilebanking.model.request.ReqAccounts;
import net.melsafen.mobilebanking.model.request.ReqBalance;
import net.melsafen.mobilebanking.model.request.ReqVerifyTask;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.CardHistory;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.mobilebanking.util.AesCipher;
import net.melsafen.ui.AppPreferences;

/**
 * The storage rules the jobs rest on, through LocalDataService as the screens and transports use
 * it: after a login the session cipher and the AES key are in place.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataServiceTest {

	/**
	 * Sixteen ASCII characters give the 16 bytes an AES-128 key needs.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	private LocalDataService store;

	@Before
	public void logIn() {
		// The session cipher and the key are set before the store is fetched, so every test reads
		// and writes under the same login state.
		MobileBankingApplication.setSession(new AesCipher("1234"));
		AppPreferences.setAes(KEY);
		store = LocalDataService.getInstance();
	}

	private Request saved(Request request) throws InterruptedException {
		// Without the gap, two saves in the same millisecond would share a rid, and a lookup by
		// rid could not tell them apart.
		Thread.sleep(2); // rids are the time in milliseconds
		store.saveRequest(request);
		return request;
	}

	/**
	 * Builds a reply frame: the rid as an 8-byte long, a zero short, then the text as writeUTF's
	 * 2-byte length and bytes. For "ok" that is 8 + 2 + 2 + 2 = 14 bytes.
	 */
	private static byte[] reply(String rid, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(Long.parseLong(rid));
		out.writeShort(0);
		out.writeUTF(text);
		return bytes.toByteArray();
	}

	/**
	 * Reads the first column of the first row straight from the database, without the store's
	 * decryption; it returns null when there are no rows and always closes the cursor.
	 */
	private static String column(String sql) {
		Cursor c = new DataAccessHelper(MobileBankingApplication.mobileBankingApplication).getReadableDatabase()
				.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void savedRequestIsFoundByItsRidThroughTheEncryption() throws Exception {
		// The end date is left null, so the round trip below also shows that a missing argument
		// comes back as null.
		Request request = saved(new Request(new ReqBalance("0101", new Date(1000), null)));

		Request found = store.getRequestByRid(request.getRid());

		assertEquals(request.getId(), found.getId());
		assertEquals("OP_QUERY_FLOW_LIST", found.getOperation());
		// A freshly saved request is in SENDING until a reply is handled.
		assertEquals("SENDING", found.getStatus());
		assertEquals("0101", new ReqBalance(found).getAccountNumber());
		assertEquals(new Date(1000), new ReqBalance(found).getStartDate());
		assertNull(new ReqBalance(found).getEndDate());
		// the reply to it is decrypted with the key kept in the request
		assertArrayEquals(KEY, store.getRequestKey(Long.parseLong(request.getRid())));
		// on disk the values are not plain
		assertNotEquals("0101", column("SELECT REQ_ARG1 FROM TBL_REQUEST WHERE REQ_ID = " + request.getId()));
		// An unknown rid gives null rather than an error.
		assertNull(store.getRequestByRid("42"));
	}

	@Test
	public void requestLogListsRequestsButNotVerifyTasks() throws Exception {
		Request accounts = saved(new Request(new ReqAccounts()));
		// A verify task is saved like any other request but is kept out of the log, so the log
		// holds only the accounts request.
		saved(new Request(new ReqVerifyTask()));

		List<Request> log = store.getRequests(Long.MAX_VALUE);

		assertEquals(1, log.size());
		assertEquals(accounts.getRid(), log.get(0).getRid());
	}

	@Test
	public void storedReplyIsHandedBackAndDeletedWithItsRequest() throws Exception {
		Request request = saved(new Request(new ReqAccounts()));

		// The reply's leading long matches the request's rid, so it is stored and the request
		// counts as finished.
		store.handleResponse(request, reply(request.getRid(), "ok"));
		Response response = store.getResponseByRid(request.getRid());

		assertEquals("RECEIVED", response.getStatus());
		// The stored data is the whole reply frame, byte for byte, rid included.
		assertArrayEquals(reply(request.getRid(), "ok"), response.getData());
		Request found = store.getRequestByRid(request.getRid());
		assertTrue(found.finished());

		// Deleting the chain removes the request, so a later lookup by its rid finds nothing.
		store.deleteRequestChain(found);
		assertNull(store.getRequestByRid(request.getRid()));
	}

	@Test
	public void replyToAnotherRequestFailsTheRequest() throws Exception {
		Request request = saved(new Request(new ReqAccounts()));

		// A reply whose rid differs marks the request FAILED and stores no response for it.
		store.handleResponse(request, reply("42", "ok"));

		Request found = store.getRequestByRid(request.getRid());
		assertEquals("FAILED", found.getStatus());
		assertNull(found.getResponse());
	}

	@Test
	public void dataStaysReadableAfterThePasswordChanges() throws Exception {
		Request request = saved(new Request(new ReqBalance("0101", null, null)));
		store.handleResponse(request, reply(request.getRid(), "ok"));
		AccountAndType account = new AccountAndType();
		account.accountNumber = "0101";
		account.accountType = "current";
		store.saveAccounts(new AccountAndType[] { account });
		Statement statement = new Statement();
		statement.transactionType = "deposit";
		statement.transactionDate = "1700000000000";
		statement.amount = "500";
		statement.balance = "1500";
		store.saveStatements(new Statement[] { statement }, "0101");
		store.saveCardHistory("6037991234567890", "Ali", "1700000000000");

		// Every table is filled first, so the re-encryption under the new password must carry
		// requests, replies, accounts, statements and card history across.
		store.reEncryptDatabase("5678");

		// The AES key itself is unchanged, so replies to requests still in flight can still be
		// decrypted.
		assertArrayEquals(KEY, AppPreferences.getAes());
		Request found = store.getRequestByRid(request.getRid());
		assertEquals("0101", new ReqBalance(found).getAccountNumber());
		assertArrayEquals(reply(request.getRid(), "ok"), found.getResponse().getData());
		AccountAndType stored = store.getAccountByNumber("0101");
		assertEquals("current", stored.accountType);
		// Statements are looked up by the stored account's id, not by the account number they were
		// saved with.
		List<Statement> statements = store.getStatements(stored.getId());
		assertEquals(1, statements.size());
		assertEquals("1500", statements.get(0).getBalance());
		List<CardHistory> cards = store.getCardHistories(10);
		assertEquals(1, cards.size());
		assertEquals("Ali", cards.get(0).getCardOwners());
	}

	@Test
	public void savedAccountsComeBackByType() {
		// One mutual account is saved for each type 1, 2 and 3, so the filter by type must return
		// exactly one.
		store.saveMutualAccount(mutual("6037991234567890", 1));
		store.saveMutualAccount(mutual("IR120170000000123456789012", 2));
		store.saveMutualAccount(mutual("0101", 3));

		List<MutualAccount> cards = store.getMutualAccounts(1);
		assertEquals(1, cards.size());
		assertEquals("6037991234567890", cards.get(0).getAccountNo());

		MutualAccount card = cards.get(0);
		card.setOwner("Reza");
		// Updating changes the row in place: the total stays at 3 and the new owner is read back.
		store.updateMutualAccount(card);
		assertEquals(3, store.getMutualAccounts().size());
		assertEquals("Reza", store.getMutualAccounts(1).get(0).getOwner());

		// Deleting by id empties type 1 and leaves the other two types in place.
		store.deleteMutualAccount(card.getId());
		assertEquals(0, store.getMutualAccounts(1).size());
	}

	/**
	 * Builds an unsaved account with the number and type given and a fixed owner, so the update
	 * test has a known value to replace.
	 */
	private static MutualAccount mutual(String number, int type) {
		MutualAccount account = new MutualAccount();
		account.setAccountNo(number);
		account.setOwner("Ali");
		account.setType(type);
		return account;
	}
}
