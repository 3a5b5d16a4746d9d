/*
 * Client of the connection the renderer uses to scan saved pictures. Nothing happens on connect.
 * Each completed scan posts onPictureSaved with the scanned path to the activity's UI thread, and
 * the path is final so the anonymous Runnable can capture it.
 */
package com.torsaria.rgblightscamera;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** The media scanner's client: once a saved picture is scanned, the activity finishes it off */
public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient
{
	private final MainViewActivity activity;

	public MediaScanListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onMediaScannerConnected()
	{
	}

	@Override
	public void onScanCompleted(final String path, Uri uri)
	{
		// Called on the scanner's thread; the EXIF writing and the viewer start belong on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				activity.onPictureSaved(path);
			}
		});
	}
}
