/*
 * Checked exception that carries a numeric result code, a reference id and optional detail text,
 * plus a static table that turns codes into user-facing messages. The constructors call super()
 * with no message, so getMessage() stays null. Callers build display text with
 * messageForCode(getCode()).
 */
package net.melsafen.mobilebanking.service;

import java.util.Hashtable;

public class ServiceException extends Exception {
	/**
	 * Code-to-text table, filled once by the static block. Keys are boxed Short, so a lookup must
	 * pass a short: an Integer key would find nothing. Several codes share the same text, for
	 * example 36 and 40, and 34 and 41.
	 */
	private static Hashtable<Short, String> messages = new Hashtable<Short, String>();
	static {
		// Codes are not added in numeric order. Gaps such as 44 and 45 have no entry and fall back
		// to the generic text in messageForCode.
		messages.put((short) 2, "شماره حسابی یافت نشد");
		messages.put((short) 3, "حساب فعال نمی باشد");
		messages.put((short) 4, "صاحب حساب یافت نشد");
		messages.put((short) 5, "خطا در سامانه");
		messages.put((short) 6, "شناسه یا رمز عبور اشتباه است");
		messages.put((short) 1000, "خطا در نرم افزار موبایل");
		messages.put((short) 1001, "خطا در برقراری ارتباط، اینترنت خود را چک کنید");
		messages.put((short) 1002, "قطع ارتباط");
		messages.put((short) 999, "خطای شماره");
		messages.put((short) 1003, "تکرار کلمه عبور صحیح نیست");
		messages.put((short) 7, "رسانه نامعتبر است");
		messages.put((short) 8, "رمز نامعتبر است");
		messages.put((short) 1004, "تغییر رمز عبور موفقیت آمیز نبود");
		messages.put((short) 9, "گوشی ثبت نشده");
		messages.put((short) 10, "نسخه جاری پشتیبانی نمی شود. لطفا نسخه همراه بانک خود را به روز رسانی کنید.");
		messages.put((short) 1006,
				"فعال سازی با موفقیت انجام شد. لطفا جهت استفاده، از نرم افزار خارج شده و مجددا وارد شوید.");
		messages.put((short) 0, "عملیات با موفقیت انجام شد.");
		messages.put((short) 11, "گوشی معتبر نمی باشد.");
		messages.put((short) 12, "وضعیت رسانه معتبر نمی باشد.");
		messages.put((short) 13, "موجودی کافی نمی باشد.");
		messages.put((short) 14, "عدم رعایت سقف انتقالی");
		messages.put((short) 15, "این گوشی قبلا ثبت شده است.");
		messages.put((short) 16, "خطا در تنظیمات حساب");
		messages.put((short) 17, "غیر فعال کردن رسانه امکان پذیر نیست.");
		messages.put((short) 18, "شماره حساب صحیح نمی باشد.");
		messages.put((short) 19, "تراکنش انتقال معتبر نمی باشد.");
		messages.put((short) 1005, "غیر فعال سازی با موفقیت انجام شد.");
		messages.put((short) 20, "خطای رمز: 3 بار تکرار رمز اشتباه. به نزدیکترین شعبه مراجعه کنید.");
		messages.put((short) 21, "این تراکنش قبلا برگشت خورده است.");
		messages.put((short) 22, "صادر کننده معتبر نیست.");
		messages.put((short) 23, "تاریخ انقضا صحیح نمی باشد.");
		messages.put((short) 24, "حساب مجاز به انجام تراکنش نیست.");
		messages.put((short) 25, "مقدار CVV2 معتبر نیست.");
		messages.put((short) 26, "خطای امنیتی");
		messages.put((short) 27, "بانک صادر کننده قادر به انجام تراکنش نمی باشد.");
		messages.put((short) 28, "تراکنش ناموفق.");
		messages.put((short) 29, "مرکز پاسخگو نیست.");
		messages.put((short) 30, "درحال انجام عملیات پایان روز. لحظاتی بعد تلاش کنید.");
		messages.put((short) 31, "پاسخی دریافت نشد.");
		messages.put((short) 32, "تراکنش معتبر نمی باشد.");
		messages.put((short) 33, "فرمت پیام معتبر نیست.");
		messages.put((short) 34, "سازمان قبض مربوطه یافت نشد.");
		messages.put((short) 35, "قبض قبلا پرداخت شده است.");
		messages.put((short) 36, "پرداخت قبض انجام نشد.");
		messages.put((short) 37, "شناسه پرداخت معتبر نیست.");
		messages.put((short) 38, "شناسه قبض معتبر نیست.");
		messages.put((short) 39, "درخواست پرداخت قبض معتبر نیست.");
		messages.put((short) 40, "پرداخت قبض انجام نشد.");
		messages.put((short) 41, "سازمان قبض مربوطه یافت نشد.");
		messages.put((short) 42, "شناسه یا رمز عبور اشتباه است.");
		messages.put((short) 43, "رمز عبور فعلی صحیح نمی باشد.");
		messages.put((short) 46, "رمز تایید این حساب ایجاد نشده است.");
		messages.put((short) 47, "رمز تایید صحیح نیست.");
		messages.put((short) 49, "این گوشی قبلا ثبت شده است.");
		messages.put((short) 50, "حساب شرکت مورد نظر تعریف نشده است.");
		messages.put((short) 51, "قبض پرداخت نشد.");
		messages.put((short) 52, "رمز انتخاب شده مناسب و مطابق قوانین نمی باشد.");
		messages.put((short) -100, "خطا در فعال سازی حساب.");
		messages.put((short) 48, "شماره موبایل معتبر نیست.");
	}

	public static String messageForCode(short code) {
		// Looks the code up twice. A missing key yields the fixed prefix followed by the decimal
		// code, so 77 gives the prefix then "77". A negative key such as -100 is found in the
		// table like any other.
		return messages.get(code) != null ? messages.get(code) : "خطای شماره " + code;
	}

	/**
	 * Matches the keys of the messages table, but any short is accepted, and unknown values still
	 * get the generic text.
	 */
	private short code;
	private long refId;
	private String detail;

	public ServiceException(short code, long refId, String detail) {
		super();
		this.code = code;
		this.refId = refId;
		this.detail = detail;
	}

	/**
	 * Leaves detail null, so getDetail() returns null for exceptions built this way.
	 */
	public ServiceException(short code, long refId) {
		super();
		this.code = code;
		this.refId = refId;
	}

	/**
	 * The value to pass to messageForCode to get a display message.
	 */
	public short getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}
}
