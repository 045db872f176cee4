/*
 * Converts square feet to square metres, rounds doubles to a set number of decimal places, and
 * formats whole-number price strings with thousands separators. The formatting methods catch any
 * failure and return an empty string instead.
 */
package sg.eldaza.lpi.common;

import android.util.Log;

import java.text.DecimalFormat;

public class NumberUtil {
	public static final double CONVERSION_SQM_SQFT = 10.7639104;
	/**
	 * Divides by the conversion factor and rounds to the nearest whole number: 1000 sq ft gives
	 * 92.903 and so 93. A null argument throws on unboxing.
	 */
	public static Integer convertToSqM(Integer sqFeet) {
		return new Long(Math.round(sqFeet / CONVERSION_SQM_SQFT)).intValue();
	}
	public static Double convertToSqMDouble(final Integer sqFeet, int decimal) {
		return roundDouble(new Double(sqFeet / CONVERSION_SQM_SQFT), decimal);
	}
	public static final double roundDouble(double d, int places) {
		// Scales by 10 to the power places, rounds, then scales back: 92.90304 at 2 places gives
		// 9290.304, rounds to 9290, then 92.9.
		return Math.round(Math.pow(10, (double) places) * d) / Math.pow(10, (double) places);
	}
	/**
	 * The price must parse as an int, so "1250000" gives "$1,250,000"; decimals, text or values
	 * past int range give "".
	 */
	public static String formatPriceComma(final String price) {
		String output = "";
		try {
			int inputPrice = Integer.parseInt(price);
			DecimalFormat formatter = new DecimalFormat("#,##0");
			output = "$" + formatter.format(inputPrice);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return output;
	}
	/**
	 * Parses as a long, so larger values than formatPriceComma accepts are allowed; the given
	 * symbol is put before the grouped digits.
	 */
	public static String formatPriceCommaWithCurrencySymbol(final String currencySymbol, final String price) {
		String output = "";
		try {
			long inputPrice = Long.parseLong(price);
			DecimalFormat formatter = new DecimalFormat("#,##0");
			output = currencySymbol + formatter.format(inputPrice);
		} catch (Exception ex) {
			Log.e("error", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
		return output;
	}
}
