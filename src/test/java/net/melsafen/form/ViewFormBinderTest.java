/*
 * Builds a three-field layout in code, binds PaymentForm to it and checks the round trip both
 * ways. populateToBean reads grouped amounts and Persian-digit dates into the fields, and
 * populateToView writes the fields back as screens show them. Validation failures are collected in
 * getErrors() rather than thrown.
 */
package net.melsafen.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import net.melsafen.binding.DateBind;
import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.mobilebanking.util.AmountFormatWatcher;
import net.melsafen.validation.StringLength;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A form as the screens build them: fields bound to views by annotations, validated on the way in.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewFormBinderTest {

	/**
	 * Each viewId matches an id that setUp gives a field, and that id is how the binder finds each
	 * bean field's view.
	 */
	public static class PaymentForm extends ViewFormBinder {

		public PaymentForm(LinearLayout view) {
			super(view);
		}

		@TextBind(viewId = 1, escape = false)
		@StringLength(messageId = android.R.string.ok, required = true, min = 4)
		private String pin;

		/**
		 * The "###,###" pattern reads back the grouping that this field's AmountFormatWatcher
		 * writes.
		 */
		@NumberBind(viewId = 2, format = "###,###", escape = false)
		@StringLength(messageId = android.R.string.cancel, required = true)
		private Long amount;

		/**
		 * It has no validation annotation, so an empty date field reports no error.
		 */
		@DateBind(viewId = 3, format = "yyyy/MM/dd")
		private Date date;

		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.pin = pin;
		}

		public Long getAmount() {
			return amount;
		}

		public void setAmount(Long amount) {
			this.amount = amount;
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}
	}

	private LinearLayout layout;
	private EditText pin, amount, date;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		layout = new LinearLayout(context);
		pin = field(context, 1);
		amount = field(context, 2);
		date = field(context, 3);
		// The watcher is attached before any text is set, so every setText in these tests passes
		// through it, as typing would.
		amount.addTextChangedListener(new AmountFormatWatcher(amount));
	}

	private EditText field(Context context, int id) {
		EditText text = new EditText(context);
		text.setId(id);
		layout.addView(text);
		return text;
	}

	@Test
	public void readsTheTypedValuesIntoTheBean() {
		pin.setText("1234");
		amount.setText("2500000");
		date.setText("۱۴۰۳/۰۱/۰۱");
		// The binder reads this grouped text, not the digits typed.
		assertEquals("2,500,000", amount.getText().toString());

		PaymentForm form = new PaymentForm(layout);
		form.populateToBean();

		assertTrue(form.getErrors().isEmpty());
		assertEquals("1234", form.getPin());
		assertEquals(Long.valueOf(2500000), form.getAmount());
		assertEquals(new GregorianCalendar(2024, 2, 20).getTime(), form.getDate());
	}

	@Test
	public void writesTheBeanToTheViews() {
		PaymentForm form = new PaymentForm(layout);
		form.setPin("5678");
		form.setAmount(1234567L);
		form.setDate(new GregorianCalendar(2025, 2, 20, 15, 30).getTime());
		form.populateToView();

		assertEquals("5678", pin.getText().toString());
		assertEquals("1,234,567", amount.getText().toString());
		// The pattern drops the time of day, and the digits are written in Persian.
		assertEquals("۱۴۰۳/۱۲/۳۰", date.getText().toString());
	}

	@Test
	public void reportsInvalidFieldsAndKeepsTheirValues() {
		// Two digits break the pin's minimum of 4, and the empty amount breaks required, so two
		// errors come back, the amount's first.
		pin.setText("12");

		PaymentForm form = new PaymentForm(layout);
		form.setPin("9999");
		form.populateToBean();

		// Each message contains the text of the android.R.string id given as its field's
		// messageId.
		assertEquals(Arrays.asList("وارد کردن Cancel الزامی است.", "OK باید دست کم 4 نویسه باشد."), form.getErrors());
		// A field that fails keeps the bean's earlier value: the pin stays "9999" and the amount
		// stays null.
		assertEquals("9999", form.getPin());
		assertNull(form.getAmount());
	}
}
