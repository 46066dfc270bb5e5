/*
 * Static helpers shared by the screens: a one-button dialog shown on the top-level activity, regex
 * checks for phone, mail and ID numbers, and formatting and comparison of the "yyyy-M" year-month
 * strings.
 */
package com.cybetix.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.cybetix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	/** A message dialog with one OK button, shown on the top-level screen (the tab host for a tab). */
	public static void showDialog(Activity activity, String message) {
		// For a tab inside a tab host, getParent() is the host, and the host's parent is null, so
		// the loop stops at the host.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_message)
				.setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	/** A mainland mobile number. */
	public static boolean isPhone(String phone) {
		return phone.matches("^1\\d{10}$");
	}

	public static boolean isMail(String mail) {
		return mail.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** A resident ID card number: 15 digits, or 17 digits and a digit or X. */
	public static boolean isID(String id) {
		// Only length and characters are checked, not the check digit: 17 digits followed by "x"
		// pass, and 16 or 18 digits fail.
		return id.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	/** Year and month, "yyyy-M", to seed a date picker. */
	public static String getEdutime(long millis) {
		// Uses the device's default time zone; the month has no leading zero, so March gives "3",
		// not "03".
		return new SimpleDateFormat("yyyy-M").format(new Date(millis));
	}

	/** The year and month ("yyyy-M") of a date from the server. */
	public static String getGLdate(String date) {
		// First form: digits after "Date(" are read as epoch milliseconds and formatted as above.
		Matcher ms = Pattern.compile("Date\\((\\d+)").matcher(date);
		if (ms.find()) {
			return getEdutime(Long.parseLong(ms.group(1)));
		}
		// Otherwise the first two numbers split by non-digits are used, and the month loses its
		// leading zero: "12/07" gives "12-7". With fewer than two numbers the input comes back
		// unchanged.
		Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(date);
		return m.find() ? m.group(1) + "-" + Integer.parseInt(m.group(2)) : date;
	}

	/** The time of a letter, as the server gives it for the letters received. */
	public static String getSendtime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** A duration as "HH:mm:ss" on a UTC+8 clock: the caller takes 8 from the hour. */
	public static String getVideotime(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// 90000 ms (1 min 30 s) prints as "08:01:30".
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(millis));
	}

	/** Whether the begin ("yyyy-M") is not after the end. */
	public static boolean RightDate(String begin, String end) {
		try {
			String[] b = begin.split("-");
			String[] e = end.split("-");
			// Compares month counts: "10-12" is 132 and "11-1" is 133, so that pair is in order.
			// Input without a "-" throws into the catch and counts as out of order.
			return Integer.parseInt(b[0]) * 12 + Integer.parseInt(b[1])
					<= Integer.parseInt(e[0]) * 12 + Integer.parseInt(e[1]);
		} catch (Exception ex) {
			return false;
		}
	}
}
