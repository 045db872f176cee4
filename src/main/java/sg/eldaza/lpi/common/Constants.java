/*
 * Holds app-wide settings: server base URL and servlet paths, notification action names and logo
 * URL parts. It also has static helpers that log heap use, fill a shared currency list on first
 * request, keep a map of trackers keyed by TrackerName, and store a disclaimer-agreement flag in
 * shared preferences.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

import com.google.analytics.tracking.android.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.eldaza.lpi.domain.CurrencyConverter;

public class Constants {

	public static final String APP_NAME = "New Projects";
	
	/**
	 * Full request URLs are URL_BASE followed by one of the servlet paths below.
	 */
	public static final String URL_BASE = "https://www.newprojects.example";
	public static final String SERVLET_URL_LOGIN = "/mobile/ipad/login.mobile4";
	public static final String SERVLET_URL_NPM = "/mobile/ipad/loadNewProject.mobile4";
	
	public static final int LOGIN_FREQ_HR = 1;
	
	public static final String YES = "YES";
	public static final String MOBILE_TYPE = "ANDROID";
	
	/**
	 * Not final, so other code may reassign this and the logo prefix and suffix at runtime.
	 */
	public static String ANDROID_MARKET_LINK = "https://market.android.com/details?id=sg.eldaza.lpi";
	public static final String C2DM_USERNAME = "YOUR_C2DM_SENDER_ID";
	public static final String C2DM_PASSWORD = "YOUR_C2DM_PASSWORD";

	public static final String NOTIFICATION_MESSAGE = "sg.eldaza.lpi.message";
	public static final String NOTIFICATION_LOCAL = "sg.eldaza.lpi.localNotification";
	public static final String NOTIFICATION_REFRESH = "sg.eldaza.lpi.refresh";
	
	public static String AGENCY_LOGO_PREFIX = "http://static.assets.example/Agency%20Photos/logo/agency_";
	public static String AGENCY_LOGO_SUFIX = ".png";
	
	public static void logHeap() {
        // Byte counts are divided by 1048576 (1024 × 1024) to give megabytes.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        // Min and max fraction digits of 2 make every figure print with exactly two decimals.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.e("tag", "debug. =================================");
        Log.e("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // Here the division by 1048576 is done on long values before wrapping in Double, so
        // figures are whole megabytes, e.g. 4,000,000 bytes gives 3 and prints "3.00".
        Log.e("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
    }
	
	/**
	 * Shared mutable list; it stays empty until getCurrencyConverter fills it on first use.
	 */
	public static List<CurrencyConverter> currencyConverterList = new ArrayList<CurrencyConverter>();
	/**
	 * Appends 23 entries on every call, so calling it while the list is already filled adds
	 * duplicates; each entry gives a label, a prefix ending in a space, and a three-letter code.
	 */
	public static void populateCurrencyConverterList() {
		currencyConverterList.add(new CurrencyConverter("Singapore (SGD)", "S$ ", "SGD")); //Singapore
		currencyConverterList.add(new CurrencyConverter("Australian Dollar (AUD)", "A$ ", "AUD")); //Australian Dollar
		currencyConverterList.add(new CurrencyConverter("Brazilian Real (BRL)", "R$ ", "BRL")); //Brazilian Real
		currencyConverterList.add(new CurrencyConverter("Burmese Kyat (MMK)", "Ks ", "MMK")); //Burmese Kyat
		currencyConverterList.add(new CurrencyConverter("Cambodian Riel (KHR)", "\u17DB ", "KHR")); //Cambodian Riel
		currencyConverterList.add(new CurrencyConverter("Canadian Dollar (CAD)", "C$ ", "CAD")); //Canadian Dollar
		currencyConverterList.add(new CurrencyConverter("China (CNY)", "\u00A5 ", "CNY")); //China
		currencyConverterList.add(new CurrencyConverter("Europe (EUR)", "\u20AC ", "EUR")); //Europe
		currencyConverterList.add(new CurrencyConverter("Hong Kong (HKD)", "HK$ ", "HKD")); //Hong Kong
		currencyConverterList.add(new CurrencyConverter("Indian Rupee (INR)", "\u20A8 ", "INR")); //Indian Rupee
		currencyConverterList.add(new CurrencyConverter("Indonesia (IDR)", "Rp ", "IDR")); //Indonesia
		currencyConverterList.add(new CurrencyConverter("Japan (JPY)", "\u00A5 ", "JPY")); //Japan
		currencyConverterList.add(new CurrencyConverter("Malaysia (MYR)", "RM$ ", "MYR")); //Malaysia
		currencyConverterList.add(new CurrencyConverter("New Taiwan Dollar (TWD)", "NT$ ", "TWD")); //New Taiwan Dollar
		currencyConverterList.add(new CurrencyConverter("New Zealand Dollar (NZ$)", "NZ$ ", "NZD")); //New Zealand Dollar
		currencyConverterList.add(new CurrencyConverter("Philipines (PHP)", "\u20B1 ", "PHP")); //Philipines
		currencyConverterList.add(new CurrencyConverter("Russian Ruble (RUB)", "\u20BD ", "RUB")); //Russian Ruble
		currencyConverterList.add(new CurrencyConverter("Swiss Franc (CHF)", "CHF ", "CHF")); //Swiss Franc
		currencyConverterList.add(new CurrencyConverter("Thai Baht (THB)", "\u0E3F ", "THB")); //Thai Baht
		currencyConverterList.add(new CurrencyConverter("United Arab Emirates Dirham (AED)", "AED ", "AED")); //United Arab Emirates Dirham
		currencyConverterList.add(new CurrencyConverter("U.K. (GBP)", "\u00A3 ", "GBP")); //UK
		currencyConverterList.add(new CurrencyConverter("U.S (USD)", "$ ", "USD")); //US
		currencyConverterList.add(new CurrencyConverter("Vietnamese Dong (VND)", "\u20AB ", "VND")); //Vietnamese Dong
	}
	
	public static List<CurrencyConverter> getCurrencyConverter() {
		// Fills the list only when it is empty, so repeated calls return the same 23 entries.
		if (currencyConverterList.isEmpty()) {
			Constants.populateCurrencyConverterList();
		}
		return currencyConverterList;
	}
	
	/**
	 * Shared map from TrackerName to Tracker; it starts empty.
	 */
	public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<Constants.TrackerName, Tracker>();
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	
	private static final String DISCLAIMER_AGREEMENT = "disclaimerAgreement";
    private static final String DISCLAIMER_IND = "disclaimerInd";
    
    /**
     * Returns false when the flag was never stored.
     */
    public static boolean hasAgreedDisclaimer(Context ctx)  {
        SharedPreferences prefs = ctx.getSharedPreferences(DISCLAIMER_AGREEMENT, 0);
        boolean hasAgreed = prefs.getBoolean(DISCLAIMER_IND, false);
        
        return hasAgreed;
    }
    
    public static void setAgreedDisclaimer(Context ctx)  {
        SharedPreferences prefs = ctx.getSharedPreferences(DISCLAIMER_AGREEMENT, 0);
        // Sets the flag to true and commits synchronously; nothing in this class clears it again.
        prefs.edit().putBoolean(DISCLAIMER_IND, true).commit();
    }
}
