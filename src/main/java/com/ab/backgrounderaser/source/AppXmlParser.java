/*
 * Downloads an XML feed from a URL with a pull parser and rebuilds the shared AppSession.holders
 * list from it. An apps start tag replaces the list, each app start tag begins a new ImageHolder,
 * and image, name and url child elements fill its bitmap, label and source. Closing an app tag
 * adds the holder to the list, and closing the apps tag stops the loop. Image text is taken as a
 * URL and downloaded on the spot by downloadBitmap, so parse does blocking network I/O for the
 * feed and every image. Errors inside one start tag are logged and parsing goes on; any other
 * error ends parse with only a log entry.
 */
package com.ab.backgrounderaser.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ab.backgrounderaser.AppSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads an XML feed into AppSession.holders, one ImageHolder per app element, downloading each image
 * as it goes.
 */
public class AppXmlParser {
	private XmlPullParserFactory factory;
	private XmlPullParser parser;
	private int eventType;
	private String currentTag;
	private URL url;
	private URLConnection connection;
	private InputStreamReader reader;
	private String appsTag, appTag, imageTag, nameTag, urlTag;
	private ImageHolder currentApp;
	/**
	 * Set when the apps element closes, which ends the loop even if more of the document follows.
	 */
	private boolean finished = false;

	public void parse(String xmlUrl) {
		try {
			appsTag = "apps";
			appTag = "app";
			imageTag = "image";
			nameTag = "name";
			urlTag = "url";			
			Log.i("Parsing:", "Connecting to website");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			url = new URL(xmlUrl);
			connection = url.openConnection();
			connection.setUseCaches(false);
			// Connecting and each read wait at most 30 seconds.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			reader = new InputStreamReader(connection.getInputStream());
			parser.setInput(reader);

			Log.i("Parsing:", "start parsing");

			eventType = parser.getEventType();

			// Stops at the end of the document or as soon as the apps element has closed.
			while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
				switch (eventType) {

				case XmlPullParser.START_TAG:

					try {
						currentTag = parser.getName();
						
						// Tag names are matched ignoring case, so "APP" and "app" act the same.
						if (currentTag.equalsIgnoreCase(appsTag)) {							

							AppSession.holders= new ArrayList<ImageHolder>();

						} else if (currentTag.equalsIgnoreCase(appTag)) {

							currentApp = new ImageHolder();

						} else if (currentTag.equalsIgnoreCase(imageTag)) {


							// nextText returns the element's text and moves to its end tag; that
							// text is the image URL, and a failed download stores a null bitmap.
							currentApp.setBitmap(downloadBitmap(parser.nextText()));

						} else if (currentTag.equalsIgnoreCase(nameTag)) {

							currentApp.setLabel(parser.nextText());

						} else if (currentTag.equalsIgnoreCase(urlTag)) {

							currentApp.setSource(parser.nextText());
						}

					} catch (Exception e) {
						
						// When a start tag throws, the same tag is checked again so the holder
						// still gets a value; for an image tag that value is a null bitmap.
						if (currentTag.equalsIgnoreCase(appsTag)) {							

							AppSession.holders= new ArrayList<ImageHolder>();
							break;

						} else if (currentTag.equalsIgnoreCase(appTag)) {

							currentApp = new ImageHolder();

						} else if (currentTag.equalsIgnoreCase(imageTag)) {


							currentApp.setBitmap(null);							

						} else if (currentTag.equalsIgnoreCase(nameTag)) {

							currentApp.setLabel(parser.nextText());

						} else if (currentTag.equalsIgnoreCase(urlTag)) {

							currentApp.setSource(parser.nextText());
						}

						Log.e("Exception data", "" + e.getMessage());
					}
					break;

				case XmlPullParser.END_TAG:

					// If no name is reported, the previous start tag's name is kept for the checks
					// below.
					if (parser.getName() != null) {
						currentTag = parser.getName();
					}
					if (currentTag.equalsIgnoreCase(appTag)) {
						// A holder already in the list is not added a second time.
						if (!AppSession.holders.contains(currentApp)) {
							AppSession.holders.add(currentApp);
						}
						currentApp = null;

						Log.i("Parsing:",AppSession.holders.size()+"");

					} else if (currentTag.equalsIgnoreCase(appsTag)) {
						finished = true;
					}

					break;

				default:

					break;
				}

				eventType = parser.next();
			}
			reader.close();
			Log.i("Parsing:", "end parsing");
			Log.i("List size:",AppSession.holders.size()+"");
		} catch (Exception e1) {
			Log.i("Parsing:", "exception in parsing");
			Log.e("in XMLDataParse", "" + e1.getMessage());

		}
	}
	/**
	 * Opens an HTTP connection to the URL and decodes the body into a Bitmap; returns null when an
	 * IOException occurs or the data cannot be decoded.
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {

			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
