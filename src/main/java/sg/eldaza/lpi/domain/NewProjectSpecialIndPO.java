/*
 * A special indicator: its name and the symbol shown for it, both strings, serializable with its
 * holder.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class NewProjectSpecialIndPO implements Serializable {

	private static final long serialVersionUID = 2999123686710634085L;

	private String name;
	/**
	 * The symbol is stored as given, with no length or character check.
	 */
	private String symbol;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

}
