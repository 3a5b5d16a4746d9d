/*
 * Flips the camera between torch and off. The current mode is read from the camera on each click,
 * so the button follows the camera and keeps no state of its own.
 */
package com.torsaria.rgblightscamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageButton;

/** The flash button: switches the torch on and off and shows the new state on the button */
public class FlashClickListener implements View.OnClickListener
{
	private final MainViewActivity activity;
	private final ImageButton flash;

	public FlashClickListener(MainViewActivity activity, ImageButton flash)
	{
		this.activity = activity;
		this.flash = flash;
	}

	@Override
	public void onClick(View v)
	{
		Camera.Parameters params = activity.camera.getParameters();
		// Any mode other than torch counts as off, including null when flash is unsupported, so
		// the click then turns the torch on.
		boolean torch = !Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
		params.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		activity.camera.setParameters(params);
		// The icon is decoded from resources and scaled to 50 x 50 px again on every click.
		flash.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				activity.getResources(), torch ? R.drawable.btn_flashon : R.drawable.btn_flashoff), 50, 50, true));
	}
}
