/*
 * Performs a blocking HTTP GET and returns the whole response body as text, or null when anything
 * fails; httpGet opens the connection and hands its stream to readStream, which drains and closes
 * it.
 */
package app.listing;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpFetcher {
	private static final String TAG = "n";
	
	/**
	 * Appends a newline after every line, so any nonempty result ends with one; a read error
	 * mid-stream returns the text read so far.
	 */
	private String readStream(InputStream is) {
		BufferedReader reader 	= new BufferedReader(new InputStreamReader(is));
		StringBuilder builder 	= new StringBuilder();

		String line;

		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\n');
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}	
		}

		return builder.toString();
	}

	public String httpGet(String urlString) {
		URL url 					= null;
		HttpURLConnection urlConnection 	= null;
		String response 			= null;
		
		InputStream in;

		try {
			url 					= new URL(urlString);
			urlConnection 			= (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// Connecting and reading each wait at most 8000 ms before a SocketTimeoutException is
			// thrown and logged.
			urlConnection.setConnectTimeout(8000);
			urlConnection.setReadTimeout(8000);

			in 						= new BufferedInputStream(urlConnection.getInputStream());
			
			response 				= readStream(in);
		} catch (MalformedURLException me) {
			Log.e(TAG, "MalformedURLException: " + me.getMessage());
		} catch (SocketTimeoutException ste) {
			Log.e(TAG, "SocketTimeoutException: " + ste.getMessage());
		} catch (ProtocolException pe) {
			Log.e(TAG, "ProtocolException: " + pe.getMessage());
		} catch (IOException ioe) {
			Log.e(TAG, "IOException: " + ioe.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} catch (Throwable t) {
		}

		// response stays null on every caught failure, so callers must treat null as no reply.
		return response;
	}
}
