/*
 * Checked exception for HTTP client failures; each constructor passes straight to Exception.
 */
package it.evtevik.library;

public class HttpClientException extends Exception {
	
	public HttpClientException(){ super(); }
	
	public HttpClientException(String message, Throwable ex) {
		super(message, ex);
	}
	
	public HttpClientException(String message){ super(message); }
	
	public HttpClientException(Throwable ex){ super(ex); }
	
}
