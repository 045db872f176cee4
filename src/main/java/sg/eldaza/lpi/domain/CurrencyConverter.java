/*
 * Describes one selectable currency through a label, suffix, short name, rate and selected flag.
 * It performs no conversion itself and only stores what callers set.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class CurrencyConverter implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after recompilation,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -5656501706548101190L;
	private String label;
	/**
	 * Starts at 1 rather than 0, so an instance built by the constructor carries a rate of 1 until
	 * setRates replaces it.
	 */
	private double rates = 1;
	private String suffix;
	private String currencyShortName;
	/**
	 * Every new instance starts unselected; marking one as chosen takes an explicit
	 * setSelectedCurrency(true).
	 */
	private boolean selectedCurrency = false;

	/**
	 * Sets only the three strings, leaving rates and selectedCurrency at their defaults; since
	 * this is the only constructor, no no-argument form exists.
	 */
	public CurrencyConverter(String label, String suffix, String currencyShortName) {
		this.label = label;
		this.suffix = suffix;
		this.currencyShortName = currencyShortName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getRates() {
		return rates;
	}

	public void setRates(double rates) {
		this.rates = rates;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getCurrencyShortName() {
		return currencyShortName;
	}

	public void setCurrencyShortName(String currencyShortName) {
		this.currencyShortName = currencyShortName;
	}

	public boolean isSelectedCurrency() {
		return selectedCurrency;
	}

	public void setSelectedCurrency(boolean selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
	}

}
