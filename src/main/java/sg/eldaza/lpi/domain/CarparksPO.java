/*
 * Serializable bean holding one car park type and its lot count.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class CarparksPO implements Serializable {

	private static final long serialVersionUID = 2191575365069103949L;

	private String type;
	/**
	 * Kept as text, so parse it before doing any arithmetic.
	 */
	private String numLots;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumLots() {
		return numLots;
	}

	public void setNumLots(String numLots) {
		this.numLots = numLots;
	}

}
