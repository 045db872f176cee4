package sg.eldaza.lpi.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * Keeps the digits typed into an EditText grouped with commas, e.g. "1250000" shows as
 * "1,250,000". The cursor keeps its place counted from the end of the text. Text that is not a
 * whole number once the commas are removed (e.g. "Not Available") is left as it is.
 */
public class NumberTextWatcher implements TextWatcher {
	private final DecimalFormat format = new DecimalFormat("#,##0");
	private final EditText editText;

	public NumberTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replace(",", "");
		if (digits.length() == 0 || !digits.matches("\\d+")) {
			return;
		}
		String formatted = format.format(new BigInteger(digits));
		if (formatted.equals(s.toString())) {
			return;
		}
		int fromEnd = s.length() - editText.getSelectionEnd();
		editText.removeTextChangedListener(this);
		editText.setText(formatted);
		editText.setSelection(Math.max(0, Math.min(formatted.length(), formatted.length() - fromEnd)));
		editText.addTextChangedListener(this);
	}
}
