package sg.eldaza.lpi.domain;

/**
 * One "key: value" line of the account information. The value is whatever JSON value came
 * (text or number), so callers use its toString().
 */
public class KeyValueMap {

	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
