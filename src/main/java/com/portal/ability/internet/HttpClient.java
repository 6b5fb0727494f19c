package com.portal.ability.internet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Métodos para descargar XML e imágenes por HTTP.
 */
public class HttpClient {

	/**
	 * Reads one byte at a time until end of stream and decodes the bytes with the platform default
	 * charset. Returns "" on a read error.
	 */
	private static String readStream(InputStream is) {

		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = is.read();
			while(i != -1) {
				bo.write(i);
				i = is.read();
			}
			return bo.toString();
		} catch (IOException e) {
			return "";
		}

	}

	/**
	 * Returns the reply body. The default error XML is returned only when building the URL or
	 * opening the connection throws IOException. A failure while reading the reply gives null.
	 */
	public static String getXML(String url) {

		String xml = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
		
		try {
			
			URL url2 = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
			
			try {
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				xml = readStream(in);
				try {
					in.close();
				} catch (IOException ignored) {
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				urlConnection.disconnect();
				xml = null;
			}	

		} catch (IOException e) {
		}

		return xml;

	}



	/**
	 * Obtiene un archivo del servidor especificado.
	 * @param URL URL de la imagen a descargar.
	 * @return Imagen como mapa de bits.
	 */
	public static Bitmap downloadFile(String URL) {

		// Returns null when the URL is malformed, the request fails, or the data cannot be decoded
		// as an image.
		Bitmap bitmap = null;

		// Preparamos la conexión por HTTP
		URL url = null;
		try {
			url = new URL(URL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Realizamos la petición
		HttpURLConnection urlConnection;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();

			int totalSize = urlConnection.getContentLength();

			//create a buffer...
			int[] buffer = new int[Math.max(totalSize, 0)];
			byte[] byteBuffer = new byte[Math.max(totalSize, 0)];

			// Obtiene los datos del archivo en bytes.
			InputStream inputStream = urlConnection.getInputStream();

			// Inicializamos el bitmap.
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			//Error al leer o escribir la imagen.
		}

		return bitmap;

	}

}
