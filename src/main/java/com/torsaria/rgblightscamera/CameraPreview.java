/*
 * Owns the SurfaceView the camera previews into and links a Camera to it. The constructor
 * registers itself as the holder's callback and sizes the view from the settings. attachCamera
 * then picks and sets the preview size and format and passes the camera to setCamera. setCamera
 * stops the previous camera and binds the new one at once if the surface already exists; otherwise
 * surfaceCreated binds it later. In exact texture mode the chosen size overwrites the activity's
 * static texture dimensions, so code that reads them afterwards sees the preview size.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The camera's own preview surface, which the camera needs to run its preview. With the mini
 * viewfinder setting it shows as a small picture in the top right corner; otherwise it is kept at
 * 1 x 1 px.
 */
public class CameraPreview implements SurfaceHolder.Callback
{
	private final SurfaceHolder holder;
	private final AppSettings settings;
	private Camera camera = null;
	private Camera.Size previewSize = null;

	public CameraPreview(Context context, SurfaceView surfaceView)
	{
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		settings = AppSettings.load(context);
		if (settings.miniViewfinder)
		{
			surfaceView.setZOrderMediaOverlay(true);
			surfaceView.setLayoutParams(new FrameLayout.LayoutParams(160, 120, Gravity.TOP | Gravity.RIGHT));
		}
		else
			surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
	}

	/**
	 * Sets the largest supported preview size that fits into the texture, in NV21, and attaches
	 * the camera. In exact texture mode the texture then takes the preview size.
	 */
	public void attachCamera(Camera camera)
	{
		Camera.Parameters params = camera.getParameters();
		for (Camera.Size size : params.getSupportedPreviewSizes())
		{
			// Keeps the largest area within both texture bounds; e.g. with a 1024 x 1024 texture,
			// 1280 x 720 is skipped and 800 x 480 beats 640 x 480.
			if (size.width <= MainViewActivity.textureWidth && size.height <= MainViewActivity.textureHeight
					&& (previewSize == null || size.width * size.height > previewSize.width * previewSize.height))
				previewSize = size;
		}
		params.setPreviewSize(previewSize.width, previewSize.height);
		params.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(params);
		if (settings.exactTextureMode)
		{
			MainViewActivity.textureWidth = previewSize.width;
			MainViewActivity.textureHeight = previewSize.height;
		}
		setCamera(camera);
	}

	/** The preview size chosen by attachCamera */
	public Camera.Size getPreviewSize()
	{
		return previewSize;
	}

	/** Detaches the current camera, stopping its preview and frame callback, and attaches the given one (or none) */
	public void setCamera(Camera camera)
	{
		if (this.camera != null)
		{
			this.camera.stopPreview();
			this.camera.setPreviewCallbackWithBuffer(null);
		}
		this.camera = camera;
		// Binding here covers a surface that already exists, since surfaceCreated will not be
		// called again for it.
		if (holder.getSurface() != null && holder.getSurface().isValid())
			surfaceCreated(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if (camera != null)
				camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
