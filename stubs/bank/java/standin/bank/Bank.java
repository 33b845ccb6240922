/*
 * Stand-in for the bank's server side (the real one can't be had): customers, their devices,
 * accounts, cards, loans, bills, other banks' accounts and a ledger, loaded from
 * stubs/bank/bank.json and kept in memory. serve() takes one request as both transports carry it
 * (service id, session ticket, encrypted body), decrypts the body (RSA for register [105] and
 * login [108], else the AES key of the ticket's session), answers it from the state in the layout
 * that the app's request builders write and its parsers read, and returns the reply
 * (short status, body) encrypted with the request's AES key. BankServer (HTTPS) and SmsGateway
 * (SMS) hand their frames to it.
 */
package standin.bank;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Bank {

	static final String DEPOSIT = "واریز", WITHDRAWAL = "برداشت";

	static class Customer {
		String serial, name, password, secondPassword = "", phone;
		List<Account> accounts = new ArrayList<>();
		List<Card> cards = new ArrayList<>();
		List<Loan> loans = new ArrayList<>();
	}

	static class Account {
		String number, type;
		long balance, blocked;
		boolean active;
		transient Customer owner;
	}

	static class Card {
		String number, pin, cvv2, expiry, description;
		long balance;
		boolean blocked;
		transient Customer owner;
	}

	static class Loan {
		String number, description;
		long total, paid;
		List<Installment> installments = new ArrayList<>();
		transient Customer owner;
	}

	static class Installment {
		String due;
		long amount;
	}

	static class Bill {
		String billId, payId, type;
		long amount;
		boolean paid;
	}

	static class OtherAccount {
		String iban, owner, bank;
		long balance;
	}

	static class Entry {
		long id;
		String account, date, type, description;
		long amount, balance;
	}

	static class Data {
		List<Customer> customers = new ArrayList<>();
		List<Bill> bills = new ArrayList<>();
		List<OtherAccount> otherBanks = new ArrayList<>();
		List<Entry> ledger = new ArrayList<>();
	}

	static class Session {
		final Customer customer;
		final byte[] key;
		final String device;

		Session(Customer customer, byte[] key, String device) {
			this.customer = customer;
			this.key = key;
			this.device = device;
		}
	}

	/** The first step of a two-step operation, kept until the second step settles it. */
	static class Pending {
		final int service;
		final Customer customer;
		final String from, to;
		final long amount;

		Pending(int service, Customer customer, String from, String to, long amount) {
			this.service = service;
			this.customer = customer;
			this.from = from;
			this.to = to;
			this.amount = amount;
		}
	}

	/** A refused request: the status code that the app's parsers read, and a message. */
	static class Refusal extends Exception {
		final short code;

		Refusal(int code, String message) {
			super(message);
			this.code = (short) code;
		}
	}

	final File dir;
	private final Data data;
	private final PrivateKey privateKey;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Customer> devices = new HashMap<>();
	private final Map<String, Pending> pending = new HashMap<>();
	private final Set<String> done = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private long sequence = 100000;

	/** Loads dir/bank.json and the RSA private key dir/keys/private_key.pem (PKCS#8 PEM). */
	public Bank(File dir) throws IOException, GeneralSecurityException {
		this.dir = dir;
		try (InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(dir, "bank.json").toPath()),
				StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		}
		for (Customer c : data.customers) {
			for (Account a : c.accounts)
				a.owner = c;
			for (Card k : c.cards)
				k.owner = c;
			for (Loan l : c.loans)
				l.owner = c;
		}
		data.ledger.sort((x, y) -> Instant.parse(x.date).compareTo(Instant.parse(y.date)));
		for (int i = 0; i < data.ledger.size(); i++)
			data.ledger.get(i).id = i + 1;
		String pem = new String(Files.readAllBytes(new File(dir, "keys/private_key.pem").toPath()), StandardCharsets.US_ASCII);
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/** The balance of an account or a card, by its number; -1 when there is none. */
	public synchronized long balance(String number) {
		for (Customer c : data.customers) {
			for (Account a : c.accounts)
				if (a.number.equals(number))
					return a.balance;
			for (Card k : c.cards)
				if (k.number.equals(number))
					return k.balance;
		}
		return -1;
	}

	/**
	 * Answers one request. Throws when the body can't be decrypted (no session for the ticket, a
	 * key that doesn't fit), since then no reply can be encrypted for the sender either.
	 */
	public synchronized byte[] serve(int service, String ticket, byte[] body) throws GeneralSecurityException {
		boolean rsa = service == 105 || service == 108;
		Session session = rsa ? null : sessions.get(ticket);
		if (!rsa && session == null)
			throw new GeneralSecurityException("no session for ticket " + ticket);
		byte[] plain;
		if (rsa) {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			plain = cipher.doFinal(body);
		} else
			plain = aes(Cipher.DECRYPT_MODE, session.key, body);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));

		// login and register carry their fields and then the AES key for the reply
		byte[] key = rsa ? null : session.key;
		String[] fields = null;
		if (rsa)
			try {
				fields = new String[service == 105 ? 7 : 3];
				for (int i = 0; i < fields.length; i++)
					fields[i] = in.readUTF();
				key = new byte[in.readShort()];
				in.readFully(key);
			} catch (IOException e) {
				throw new GeneralSecurityException("malformed body of service " + service, e);
			}

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		try {
			short status;
			ByteArrayOutputStream rest = new ByteArrayOutputStream();
			try {
				status = answer(service, in, new DataOutputStream(rest), session, fields, key);
			} catch (Refusal r) {
				status = r.code;
				rest.reset();
				// these parsers read a message after an error status
				if (service == 99 || service == 100 || service == 101 || service == 107 || service == 119)
					new DataOutputStream(rest).writeUTF(r.getMessage());
			} catch (IOException e) {
				status = 33;
				rest.reset();
				if (service == 99 || service == 100 || service == 101 || service == 107 || service == 119)
					new DataOutputStream(rest).writeUTF("malformed request");
			}
			out.writeShort(status);
			rest.writeTo(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return aes(Cipher.ENCRYPT_MODE, key, reply.toByteArray());
	}

	static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** Writes the reply body after the status, which it returns; an IOException is a short body. */
	private short answer(int service, DataInputStream in, DataOutputStream out, Session session, String[] f,
			byte[] key) throws IOException, Refusal {
		if (service == 105) { // register: serial, password, device id, device name, id, phone, ""
			Customer c = customer(f[0], f[1]);
			if (!f[5].isEmpty() && !f[5].equals(c.phone))
				throw new Refusal(48, "phone number does not match");
			Customer holder = devices.get(f[2]);
			if (holder != null && holder != c)
				throw new Refusal(15, "device registered to another customer");
			devices.put(f[2], c);
			out.writeBoolean(holder == null);
			return (short) (c.secondPassword.isEmpty() ? 44 : 0);
		}
		if (service == 108) { // login: serial, password, device id
			Customer c = customer(f[0], f[1]);
			if (devices.get(f[2]) != c)
				throw new Refusal(9, "device not registered");
			byte[] t = new byte[8];
			random.nextBytes(t);
			String ticket = String.format("%016x", new java.math.BigInteger(1, t));
			sessions.values().removeIf(s -> s.device.equals(f[2]));
			sessions.put(ticket, new Session(c, key, f[2]));
			out.writeUTF(ticket);
			return (short) (c.secondPassword.isEmpty() ? 44 : 0);
		}
		Customer c = session.customer;
		switch (service) {
		case 97: // accounts: serial, device id
		case 102: { // accounts still to activate: the same
			own(c, in.readUTF());
			in.readUTF();
			List<Account> list = new ArrayList<>();
			for (Account a : c.accounts)
				if (a.active == (service == 97))
					list.add(a);
			out.writeShort(list.size());
			for (Account a : list) {
				out.writeUTF(a.number);
				out.writeUTF(a.type);
			}
			return 0;
		}
		case 100: { // activate: two strings (serial, device id), account
			in.readUTF();
			in.readUTF();
			String number = in.readUTF();
			for (Account a : c.accounts)
				if (a.number.equals(number)) {
					a.active = true;
					out.writeBoolean(true);
					out.writeUTF(record());
					return 0;
				}
			throw new Refusal(2, "no such account");
		}
		case 114: { // balance: serial, account, device id
			own(c, in.readUTF());
			Account a = account(c, in.readUTF());
			in.readUTF();
			out.writeLong(a.balance);
			out.writeLong(a.balance - a.blocked);
			return 0;
		}
		case 98: { // statement: account, count, from, to, device id
			Account a = account(c, in.readUTF());
			int count = in.readInt();
			long from = in.readLong(), to = in.readLong();
			in.readUTF();
			List<Entry> list = new ArrayList<>();
			for (int i = data.ledger.size() - 1; i >= 0 && (count <= 0 || list.size() < count); i--) {
				Entry e = data.ledger.get(i);
				long t = Instant.parse(e.date).toEpochMilli();
				if (e.account.equals(a.number) && t >= from && t <= to)
					list.add(e);
			}
			out.writeShort(list.size());
			for (Entry e : list) {
				out.writeUTF(e.type);
				out.writeLong(e.id);
				out.writeLong(Instant.parse(e.date).toEpochMilli());
				out.writeLong(e.amount);
				out.writeLong(e.balance);
				out.writeUTF(e.description);
			}
			return 0;
		}
		case 109: { // cards: serial, device id
			own(c, in.readUTF());
			in.readUTF();
			out.writeShort(c.cards.size());
			for (Card k : c.cards) {
				out.writeUTF(k.number);
				out.writeUTF(k.description);
			}
			return 0;
		}
		case 107: { // block a card: serial, device id, card, second password
			own(c, in.readUTF());
			in.readUTF();
			Card k = card(in.readUTF());
			String pin2 = pin2(in);
			if (k.owner != c)
				throw new Refusal(7, "not your card");
			checkPin2(c, pin2);
			if (k.blocked)
				throw new Refusal(17, "card already blocked");
			k.blocked = true;
			out.writeBoolean(true);
			out.writeUTF(record());
			return 0;
		}
		case 122: { // card balance: serial, card, PIN, expiry, CVV2, device id
			own(c, in.readUTF());
			String number = in.readUTF(), pin = in.readUTF(), expiry = in.readUTF(), cvv2 = in.readUTF();
			in.readUTF();
			out.writeLong(card(number, pin, expiry, cvv2).balance);
			return 0;
		}
		case 121: { // card to card inquiry: serial, card, PIN, expiry, CVV2, destination card, device id
			own(c, in.readUTF());
			String number = in.readUTF(), pin = in.readUTF(), expiry = in.readUTF(), cvv2 = in.readUTF();
			String dest = in.readUTF();
			in.readUTF();
			Card k = card(number, pin, expiry, cvv2), to = card(dest);
			if (to == k || to.blocked)
				throw new Refusal(32, "invalid destination card");
			out.writeUTF(to.owner.name);
			out.writeUTF(inquiry(121, c, number, dest, 0));
			out.writeShort(1);
			out.writeUTF(to.owner.name);
			return 0;
		}
		case 120: { // card to card: serial, card, PIN, CVV2, expiry, destination, amount, device id,
					// reference, time, second password
			own(c, in.readUTF());
			String number = in.readUTF(), pin = in.readUTF(), cvv2 = in.readUTF(), expiry = in.readUTF();
			String dest = in.readUTF();
			long amount = in.readLong();
			in.readUTF();
			String reference = in.readUTF();
			in.readUTF();
			String pin2 = pin2(in);
			Card k = card(number, pin, expiry, cvv2);
			settle(reference, 121, c, number, dest, 0);
			checkPin2(c, pin2);
			Card to = card(dest);
			check(k.balance, amount);
			k.balance -= amount;
			to.balance += amount;
			post(k.number, WITHDRAWAL, amount, k.balance, "کارت به کارت " + to.number);
			post(to.number, DEPOSIT, amount, to.balance, "کارت به کارت " + k.number);
			pending.remove(reference);
			String id = record();
			out.writeUTF(id);
			out.writeUTF(id);
			return 0;
		}
		case 115: { // transfer inquiry: destination account or "", destination card or "", device id
			String account = in.readUTF(), number = in.readUTF();
			in.readUTF();
			Customer owner;
			String dest;
			if (!account.isEmpty()) {
				owner = anyAccount(account).owner;
				dest = account;
			} else {
				Card k = card(number);
				if (k.blocked)
					throw new Refusal(12, "card blocked");
				owner = k.owner;
				dest = number;
			}
			out.writeUTF(dest);
			out.writeUTF(inquiry(115, c, "", dest, 0));
			out.writeShort(1);
			out.writeUTF(owner.name);
			return 0;
		}
		case 116: // transfer: account, destination, amount, serial, device id, reference, time, 2nd password
		case 78: { // installment: account, loan, amount, serial, device id, reference, time, 2nd password
			Account a = account(c, in.readUTF());
			String dest = in.readUTF();
			long amount = in.readLong();
			own(c, in.readUTF());
			in.readUTF();
			String reference = in.readUTF();
			in.readUTF();
			String pin2 = pin2(in);
			if (service == 116)
				settle(reference, 115, c, "", dest, 0);
			else
				settle(reference, 110, c, "", loan(dest).number, 0);
			checkPin2(c, pin2);
			String text;
			if (service == 78) {
				Loan loan = loan(dest);
				if (amount > loan.total - loan.paid)
					throw new Refusal(14, "more than the loan's remainder");
				check(a.balance - a.blocked, amount);
				loan.paid += amount;
				text = "قسط " + loan.number + " " + reference;
			} else {
				if (digits(dest).equals(a.number))
					throw new Refusal(32, "same account");
				Account to = find(dest);
				Card k = to == null ? card(dest) : null;
				check(a.balance - a.blocked, amount);
				if (to != null) {
					to.balance += amount;
					post(to.number, DEPOSIT, amount, to.balance, "انتقال از " + a.number);
				} else {
					k.balance += amount;
					post(k.number, DEPOSIT, amount, k.balance, "انتقال از " + a.number);
				}
				text = "انتقال به " + dest;
			}
			pending.remove(reference);
			a.balance -= amount;
			post(a.number, WITHDRAWAL, amount, a.balance, text);
			String id = record();
			out.writeUTF(id);
			out.writeUTF(id);
			return 0;
		}
		case 103: // Paya inquiry: serial, device id, account, IBAN, owner, description, amount
		case 106: { // Satna inquiry: the same
			own(c, in.readUTF());
			in.readUTF();
			Account a = account(c, in.readUTF());
			String iban = in.readUTF();
			in.readUTF();
			in.readUTF();
			long amount = in.readLong();
			OtherAccount o = iban(iban);
			check(a.balance - a.blocked, amount);
			out.writeUTF(inquiry(service, c, a.number, o.iban, amount));
			out.writeUTF(o.owner);
			return 0;
		}
		case 104: // Paya: serial, device id, account, IBAN, owner, description, amount, reference, 2nd password
		case 113: { // Satna: the same
			own(c, in.readUTF());
			in.readUTF();
			Account a = account(c, in.readUTF());
			String iban = in.readUTF();
			in.readUTF();
			String description = in.readUTF();
			long amount = in.readLong();
			String reference = in.readUTF();
			String pin2 = pin2(in);
			OtherAccount o = iban(iban);
			settle(reference, service == 104 ? 103 : 106, c, a.number, o.iban, amount);
			checkPin2(c, pin2);
			check(a.balance - a.blocked, amount);
			a.balance -= amount;
			o.balance += amount;
			post(a.number, WITHDRAWAL, amount, a.balance, (service == 104 ? "پایا " : "ساتنا ") + o.iban + " " + description);
			pending.remove(reference);
			out.writeUTF(record());
			return 0;
		}
		case 111: { // bill inquiry: uid, device id, serial, bill id, pay id, 0, account
			String uid = in.readUTF();
			in.readUTF();
			own(c, in.readUTF());
			String billId = in.readUTF(), payId = in.readUTF();
			in.readLong();
			Account a = account(c, in.readUTF());
			Bill b = bill(billId, payId);
			pending.put(uid, new Pending(111, c, a.number, billId, b.amount));
			out.writeUTF(b.type);
			out.writeUTF(next());
			out.writeLong(b.amount);
			return 0;
		}
		case 79: { // bill by card inquiry: uid, device id, serial, bill id, pay id, 0, card, PIN, CVV2, expiry
			String uid = in.readUTF();
			in.readUTF();
			own(c, in.readUTF());
			String billId = in.readUTF(), payId = in.readUTF();
			in.readLong();
			String number = in.readUTF(), pin = in.readUTF(), cvv2 = in.readUTF(), expiry = in.readUTF();
			card(number, pin, expiry, cvv2);
			Bill b = bill(billId, payId);
			pending.put(uid, new Pending(79, c, number, billId, b.amount));
			out.writeUTF(b.type);
			out.writeUTF(next());
			out.writeLong(b.amount);
			return 0;
		}
		case 112: { // bill: uid, device id, serial, bill id, pay id, amount, tracking code, account, 2nd password
			String uid = in.readUTF();
			in.readUTF();
			own(c, in.readUTF());
			String billId = in.readUTF(), payId = in.readUTF();
			long amount = in.readLong();
			in.readUTF();
			Account a = account(c, in.readUTF());
			String pin2 = pin2(in);
			Bill b = bill(billId, payId);
			settle(uid, 111, c, a.number, billId, amount);
			checkPin2(c, pin2);
			check(a.balance - a.blocked, amount);
			a.balance -= amount;
			b.paid = true;
			post(a.number, WITHDRAWAL, amount, a.balance, "قبض " + b.type + " " + billId);
			return paid(uid, out);
		}
		case 80: { // bill by card: uid, device id, serial, bill id, pay id, amount, type, card, PIN, CVV2, expiry
			String uid = in.readUTF();
			in.readUTF();
			own(c, in.readUTF());
			String billId = in.readUTF(), payId = in.readUTF();
			long amount = in.readLong();
			in.readUTF();
			String number = in.readUTF(), pin = in.readUTF(), cvv2 = in.readUTF(), expiry = in.readUTF();
			Card k = card(number, pin, expiry, cvv2);
			Bill b = bill(billId, payId);
			settle(uid, 79, c, number, billId, amount);
			check(k.balance, amount);
			k.balance -= amount;
			b.paid = true;
			post(k.number, WITHDRAWAL, amount, k.balance, "قبض " + b.type + " " + billId);
			return paid(uid, out);
		}
		case 110: { // installment inquiry: loan, device id
			Loan loan = loan(in.readUTF());
			in.readUTF();
			long covered = 0, due = 0, part = 0;
			for (Installment i : loan.installments) {
				covered += i.amount;
				if (covered > loan.paid) {
					part = covered - loan.paid;
					due = LocalDate.parse(i.due).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
					break;
				}
			}
			// as the app reads them: payable now, fine, remainder, installment, due date, reference
			out.writeLong(part);
			out.writeLong(0);
			out.writeLong(loan.total - loan.paid);
			out.writeLong(part);
			out.writeLong(due);
			out.writeUTF(inquiry(110, c, "", loan.number, 0));
			out.writeShort(1);
			out.writeUTF(loan.owner.name);
			return 0;
		}
		case 99: { // password: serial, old, new, device id
			own(c, in.readUTF());
			String old = in.readUTF(), fresh = in.readUTF();
			in.readUTF();
			if (!c.password.equals(old))
				throw new Refusal(43, "wrong password");
			c.password = rule(fresh);
			out.writeBoolean(true);
			out.writeUTF(record());
			return 0;
		}
		case 101: { // second password: serial, old, new, device id
			own(c, in.readUTF());
			String old = in.readUTF(), fresh = in.readUTF();
			in.readUTF();
			checkPin2(c, old);
			c.secondPassword = rule(fresh);
			out.writeBoolean(true);
			out.writeUTF(record());
			return 0;
		}
		case 119: { // first second password: serial, device id, new
			own(c, in.readUTF());
			in.readUTF();
			String fresh = in.readUTF();
			if (!c.secondPassword.isEmpty())
				throw new Refusal(32, "second password already set");
			c.secondPassword = rule(fresh);
			out.writeBoolean(true);
			out.writeUTF(record());
			return 0;
		}
		case 117: { // unregister: serial, password, device id, device name, phone, SIM serial, ""
			own(c, in.readUTF());
			String password = in.readUTF(), device = in.readUTF();
			for (int i = 0; i < 4; i++)
				in.readUTF();
			if (!c.password.equals(password))
				throw new Refusal(6, "wrong password");
			if (devices.get(device) != c)
				throw new Refusal(9, "device not registered");
			devices.remove(device);
			sessions.values().removeIf(s -> s.device.equals(device));
			out.writeBoolean(true);
			return 0;
		}
		case 118: // verify: uid of an earlier operation
			out.writeUTF(done.contains(in.readUTF()) ? "1" : "0");
			return 0;
		default:
			throw new Refusal(33, "unknown service " + service);
		}
	}

	private Customer customer(String serial, String password) throws Refusal {
		for (Customer c : data.customers)
			if (c.serial.equals(serial) && c.password.equals(password))
				return c;
		throw new Refusal(6, "wrong serial or password");
	}

	private static void own(Customer c, String serial) throws Refusal {
		if (!c.serial.equals(serial))
			throw new Refusal(6, "serial of another customer");
	}

	/** Numbers as the app's screens send them may keep their display dashes. */
	private static String digits(String number) {
		return number == null ? null : number.replace("-", "");
	}

	private Account find(String number) {
		for (Customer c : data.customers)
			for (Account a : c.accounts)
				if (a.number.equals(digits(number)))
					return a;
		return null;
	}

	private Account anyAccount(String number) throws Refusal {
		Account a = find(number);
		if (a == null)
			throw new Refusal(2, "no such account");
		return a;
	}

	/** One of the customer's own accounts, activated for mobile banking. */
	private static Account account(Customer c, String number) throws Refusal {
		for (Account a : c.accounts)
			if (a.number.equals(digits(number))) {
				if (!a.active)
					throw new Refusal(3, "account not active");
				return a;
			}
		throw new Refusal(2, "no such account");
	}

	private Card card(String number) throws Refusal {
		for (Customer c : data.customers)
			for (Card k : c.cards)
				if (k.number.equals(digits(number)))
					return k;
		throw new Refusal(7, "no such card");
	}

	/** A card checked against what its holder typed. */
	private Card card(String number, String pin, String expiry, String cvv2) throws Refusal {
		Card k = card(number);
		if (k.blocked)
			throw new Refusal(12, "card blocked");
		if (!k.pin.equals(pin))
			throw new Refusal(8, "wrong PIN");
		// the expiry is compared by its digits, as year and month or as the year's last two digits and month
		String have = k.expiry.replaceAll("\\D", ""), got = expiry.replaceAll("\\D", "");
		if (got.isEmpty() || !(have.equals(got) || (got.length() == 4 && have.endsWith(got))))
			throw new Refusal(23, "wrong expiry");
		if (!k.cvv2.equals(cvv2))
			throw new Refusal(25, "wrong CVV2");
		return k;
	}

	private Loan loan(String number) throws Refusal {
		for (Customer c : data.customers)
			for (Loan l : c.loans)
				if (l.number.equals(digits(number)))
					return l;
		throw new Refusal(2, "no such loan");
	}

	private Bill bill(String billId, String payId) throws Refusal {
		for (Bill b : data.bills)
			if (b.billId.equals(billId)) {
				if (!b.payId.equals(payId))
					throw new Refusal(37, "wrong pay id");
				if (b.paid)
					throw new Refusal(35, "bill already paid");
				return b;
			}
		throw new Refusal(38, "no such bill");
	}

	private OtherAccount iban(String iban) throws Refusal {
		for (OtherAccount o : data.otherBanks)
			if (o.iban.equalsIgnoreCase(iban))
				return o;
		throw new Refusal(18, "no such IBAN");
	}

	/** The optional second password: a flag byte, then the text when the flag is 1. */
	private static String pin2(DataInputStream in) throws IOException {
		return in.readByte() == 1 ? in.readUTF() : null;
	}

	/** The app sends the second password where its settings ask for it; a sent one must fit. */
	private static void checkPin2(Customer c, String pin2) throws Refusal {
		if (pin2 == null)
			return;
		if (c.secondPassword.isEmpty())
			throw new Refusal(46, "no second password set");
		if (!c.secondPassword.equals(pin2))
			throw new Refusal(47, "wrong second password");
	}

	private static String rule(String password) throws Refusal {
		if (password.length() < 4)
			throw new Refusal(52, "password shorter than 4");
		return password;
	}

	private static void check(long available, long amount) throws Refusal {
		if (amount <= 0)
			throw new Refusal(32, "amount must be positive");
		if (amount > available)
			throw new Refusal(13, "balance too small");
	}

	private String next() {
		return String.valueOf(++sequence);
	}

	/** A new tracking number, remembered as done for verify [118]. */
	private String record() {
		String id = next();
		done.add(id);
		return id;
	}

	private String inquiry(int service, Customer c, String from, String to, long amount) {
		String reference = next();
		pending.put(reference, new Pending(service, c, from, to, amount));
		return reference;
	}

	private void settle(String reference, int service, Customer c, String from, String to, long amount)
			throws Refusal {
		Pending p = pending.get(reference);
		if (p == null || p.service != service || p.customer != c || !p.from.equals(from) || !p.to.equals(to)
				|| (p.amount != 0 && p.amount != amount))
			throw new Refusal(19, "no such inquiry");
	}

	private short paid(String uid, DataOutputStream out) throws IOException {
		pending.remove(uid);
		String id = record();
		out.writeUTF(id);
		out.writeUTF(id);
		return 0;
	}

	private void post(String account, String type, long amount, long balance, String description) {
		Entry e = new Entry();
		e.id = data.ledger.size() + 1;
		e.account = account;
		e.date = Instant.now().toString();
		e.type = type;
		e.amount = amount;
		e.balance = balance;
		e.description = description;
		data.ledger.add(e);
	}
}
