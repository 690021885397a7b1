package app.listing;

/**
 * A message and its detail; noConnection is true when the server gave no response. The default
 * constructor leaves it false, with no text.
 */
public class ValueHolder {
	public boolean noConnection;
	public String text;
	public String detail;

	public ValueHolder() {
		this.noConnection = false;
		this.text = null;
		this.detail = null;
	}
	
	public ValueHolder(boolean noConnection, String text, String detail) {
		this.noConnection = noConnection;
		this.text = text;
		this.detail = detail;
	}
}
