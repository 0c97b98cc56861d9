/*
 * Downloads the whole body of a GET response into a byte array, with five-second connect and read
 * timeouts, and returns null if any step throws.
 */
package jp.co.dradania.gshock.tab.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
	public static byte[] getByteArrayFromURL(URL url)
	{
		final byte[] buffer = new byte[1024];
		HttpURLConnection connection = null;
		int size;
		byte[] bitmapBinary = null;
		InputStream is = null;
		ByteArrayOutputStream outputStream = null;

		try {
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout( 5000 );
			connection.setReadTimeout( 5000 );
			connection.setRequestMethod( "GET" );
			connection.connect();
			is = connection.getInputStream();
			outputStream = new ByteArrayOutputStream();

			// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
			for(; (size = is.read(buffer)) != -1;)
				outputStream.write(buffer, 0, size);

			bitmapBinary = outputStream.toByteArray();
		}
		catch (Exception ex) {
			// Any failure is only printed and leaves bitmapBinary null. This includes an error
			// status, which makes getInputStream throw.
			ex.printStackTrace();
		} finally{
			try
			{
				if(connection != null)
					connection.disconnect();

				if(is != null)
					is.close();

				if(outputStream != null)
					outputStream.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bitmapBinary;
	}
}
