package app.listing;

/**
 * A plain mutable value; the default constructor marks it invalid with no text.
 */
public class ValueHolder {
	public boolean valid;
	public String text;
	public String detail;

	public ValueHolder() {
		this.valid = false;
		this.text = null;
		this.detail = null;
	}
	
	public ValueHolder(boolean valid, String text, String detail) {
		this.valid = valid;
		this.text = text;
		this.detail = detail;
	}
}
