package sg.eldaza.lpi.common;

import android.util.Patterns;

public class StringUtil {

	/**
	 * True for null and for "" only; a string of spaces or the text "null" is not empty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Pads s with spaces on both sides to the given width, e.g. ("ab", 6) gives "  ab  ". A string
	 * already as wide or wider is returned as it is.
	 */
	public static String center(String s, int width) {
		if (s == null || s.length() >= width) {
			return s;
		}
		int left = (width - s.length()) / 2;
		int right = width - s.length() - left;
		StringBuilder sb = new StringBuilder(width);
		for (int i = 0; i < left; i++) {
			sb.append(' ');
		}
		sb.append(s);
		for (int i = 0; i < right; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * True when Integer.parseInt accepts s, e.g. "12" and "-3"; null, "", "1.5" and "1,000" are not.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when Double.parseDouble accepts s, e.g. "12" and "1.5".
	 */
	public static boolean isDouble(String s) {
		if (s == null) {
			return false;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Pads s on the left with pad up to len characters, e.g. ("1234", 8, 'X') gives "XXXX1234". A
	 * null s is treated as "", and a string already len long or longer is returned as it is.
	 */
	public static String padLeft(String s, int len, char pad) {
		if (s == null) {
			s = "";
		}
		StringBuilder sb = new StringBuilder(len);
		for (int i = s.length(); i < len; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	/**
	 * Short label for a NewProjectClientPO nationality code: L (local) gives "Local", P gives
	 * "PR", F (foreigner) gives "FR". Any other value is returned as it is.
	 */
	public static String getNationalityShortForm(String nationalityType) {
		if ("L".equals(nationalityType)) {
			return "Local";
		} else if ("P".equals(nationalityType)) {
			return "PR";
		} else if ("F".equals(nationalityType)) {
			return "FR";
		}
		return nationalityType;
	}
}
