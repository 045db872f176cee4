/*
 * Pairs a PDF id string with an int size; both are set and read unchanged.
 */
package sg.eldaza.lpi.domain;

public class PDFPO {
	private String pdfId;
	private int size;

	public String getPdfId() {
		return pdfId;
	}

	public void setPdfId(String pdfId) {
		this.pdfId = pdfId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
