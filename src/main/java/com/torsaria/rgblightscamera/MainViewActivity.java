package com.torsaria.rgblightscamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Shows the camera preview through a GLES2 renderer fed with buffered preview frames. The camera,
 * renderer, GL view and overlay controls are rebuilt on every resume and released on every pause;
 * onCreate builds only the objects that live across pauses.
 */
public class MainViewActivity extends Activity implements Camera.PreviewCallback
{    
    // The actual texture dimensions of the GLView. Set here, not measured.
    public static int textureWidth = 1024;  
    public static int textureHeight = 1024;  
   
	// AdMob
	AdView adView = null;
	b_2 adRequest = null;

	// True until the camera has been started for the first time
    private boolean firstStart = true;
	
	// Flag, app pause state
	private boolean paused = true;
 
	// Root layout which contains camera view, adview and filter visuals
	private RelativeLayout rootLayout = null;
	
	// Effect gallery and its container
	LinearLayout galleryContainer = null;
	EffectAdapter galleryAdapter = null;
	Gallery gallery = null;	
	VerticalSeekBar zoomSeekBar = null;
	
	// The currently selected gallery item
	int selectedPosition = 0;  

	// List holding the corresponding exif orientations of a shot
	private ArrayList<Integer> orientations = new ArrayList<Integer>();
		
    // The GLES2 view which handles the preview image
    private GLSurfaceView glView = null;
    
    // The device camera
    Camera camera = null;
    
    // The preview surface for the camera
    private SurfaceView surfaceView = null;

    // Some more camera data
    private CameraPreview cameraPreview = null;
    
    // The image processing stuff goes here
    CameraRenderer renderer = null;
        
    // Buffer for the camera frames
    private byte[] frameBuffer = null;
    
    // True if starting with a process outside the app (i.e. gallery), not with activity switches
    boolean launchingExternal = true;

    // Flag determining if any camera call which could fail yielded the problem that legacy
    // zoom control is required
    boolean useLegacyZoom = false;

    // The path of the file just taken
    String lastImagePath = null;
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Load the app's settings
		settings = AppSettings.load(this);
				
		// Hiding Title
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must precede setContentView, which happens only in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Try to set the texture size correctly depending on some device / model info
		if (settings.firstRun)
		{
    		try
    		{
    			// Runs only on the first launch. Any exception, such as a null Build field, just
    			// leaves the default.
    			if (Build.MODEL.toLowerCase().contains("gt-n7000") || Build.MODEL.toLowerCase().contains("gt-i950"))
    			{
    				if (Build.MANUFACTURER.toLowerCase().contains("samsung"))
    				{
    					settings.exactTextureMode = true;
    				}    				
    			}
    		}
    		catch (Exception ex)
    		{
    			
    		}
    		
    		// Cleared and saved so detection runs once; after that the settings screen decides.
    		settings.firstRun = false;
    		settings.save(this);
		}
		
		// Get Screen size
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int screenH = metrics.heightPixels;
		int screenW = metrics.widthPixels;
					
		// Creating the ad
		adView = new AdView(this);
		adView.a("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); 
		adView.a(com.google.android.gms.ads.d.a);
		
		rootLayout = new PreviewOverlay(this, this);
		
		// Creating an orientation provider
		orientationListener = new OrientationTracker(this, this);
		
		// Geotagging location
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		try
		{
			// Can return null or throw without permission. In that case lastLocation stays null,
			// and geotagging is skipped until a fix arrives.
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		}
		catch (Exception ex)
		{
			
		}
		
        locationListener = new LocationUpdateListener(this);	        
		
		// Creating a media scanner connection, to be able to scan for new pictures on the fly.
		mediaScanner = new MediaScannerConnection(getBaseContext(), new MediaScanListener(this));		
	}


    /**
     * Maps the last sensor orientation in degrees to an EXIF value, taking the display rotation
     * into account. With display rotation 0: 0° gives NORMAL, 90° gives ROTATE_90, 180° gives
     * ROTATE_180 and 270° gives ROTATE_270. With any other display rotation: 0° gives ROTATE_90
     * and 270° gives NORMAL.
     */
    final void takePicture()
    {
    	if (renderer == null)
    		return;
    	
		int rotation = 0;
		
		Display display = getWindowManager().getDefaultDisplay();
        if (display.getOrientation() == 0)
        {
            if (orientation < 45 || orientation >= 315)
                rotation = 3;
            else if (orientation < 315 && orientation >= 225)
                rotation = 2;
            else if (orientation < 225 && orientation >= 135)
                rotation = 4;
            else if (orientation < 135 && orientation >= 45)
                rotation = 1;
        }
        else
        {
            if (orientation < 45 || orientation >= 315)
                rotation = 1;
            else if (orientation < 315 && orientation >= 225)
                rotation = 3;
            else if (orientation < 225 && orientation >= 135)
                rotation = 2;
            else if (orientation < 135 && orientation >= 45)
                rotation = 4;
        }
        
        camera.getParameters();
        switch (rotation)
        {
            case 1:
                orientations.add(ExifInterface.ORIENTATION_ROTATE_90);
                break;
            case 2:
                orientations.add(ExifInterface.ORIENTATION_ROTATE_270);
                break;
            case 3:
                orientations.add(ExifInterface.ORIENTATION_NORMAL);
                break;
            case 4:
                orientations.add(ExifInterface.ORIENTATION_ROTATE_180);
                break;  
        }

        // Must come after the orientation is queued, because the save callback consumes it.
        renderer.capture();
    }

    /** Called with the path of the picture just saved */
    protected final void onPictureSaved(String path)
    {
    	lastImagePath = path;
    	
		// Actually setting the orientation in exif tags (if desired) and geotagging (if desired)
          try
          {
              ExifInterface ei = new ExifInterface(path);
              // Pops the entry pushed by the matching takePicture. An empty queue throws here, is
              // caught below and is logged as an EXIF error.
              int o = orientations.remove(0);
              // The entry is removed even when orientation tagging is off, so later saves still
              // get their own entries.
              if (settings.setOrientation)
              	ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(o));
              // lastLocation holds the newest GPS fix and stays null until one exists.
              if (settings.geotag && lastLocation != null)
              {
              	String lat = degreesToExif(Math.abs(lastLocation.getLatitude()));
              	String lon = degreesToExif(Math.abs(lastLocation.getLongitude()));
              	ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
              	ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lastLocation.getLatitude() < 0 ? "S" : "N");
              	ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
              	ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lastLocation.getLongitude() < 0 ? "W" : "E");
              }
              ei.saveAttributes();
          }
          catch (Exception ex)
          {
              Log.e("RGBCamera", "Error while writing EXIF");
              ex.printStackTrace();
          }         
          
          if (settings.showCapturedInGallery && lastImagePath != null)
          {
	  			// Makes the next onResume take the deferred camera-opening path.
	  			launchingExternal = false;
	  			// Viewing the just taken picture afterwards (if desired)
	  			Intent intent = new Intent();
	  		    intent.setAction(Intent.ACTION_VIEW);
	            intent.setDataAndType(Uri.parse("file://" + lastImagePath), "image/*");         
				startActivity(intent);    
          }
    }    
    
    /* (non-Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_CAMERA:
				// Both key down and key up are consumed, but only key down captures. A held key's
				// repeat events are also key down, and each one captures.
				if (action == KeyEvent.ACTION_DOWN)
					takePicture();	            
	        	return true;
			case KeyEvent.KEYCODE_FOCUS:
				// Handles half-pressed hardware camera button. (needed only for focus, no action on button down necessary)
				if (action == KeyEvent.ACTION_UP)
					if (camera != null)
						camera.autoFocus(null);
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
	}

	@Override
	public void onBackPressed()
	{
		if (galleryContainer.getVisibility() == View.VISIBLE)
		{
			galleryContainer.setVisibility(View.GONE);
		}
		else
		{
			// Settings are saved before the dialog, since the app may exit from it.
			settings.save(this);
			
			// Let's show an exit confirmation dialog
	        LayoutInflater inflater = getLayoutInflater();
	        View exitLayout = inflater.inflate(R.layout.dialog_exit, null);
	        LinearLayout adContainer = exitLayout.findViewById(R.id.layoutExit);
	        // The ad is moved into the dialog. It must leave rootLayout first, because addView
	        // throws for a child that already has a parent.
	        rootLayout.removeView(adView);
	        adContainer.addView(adView);
	               
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(null).setTitle("Exit App?");
	        builder.setPositiveButton("Exit", new ExitConfirmListener(this, adContainer));
	        builder.setNegativeButton("Stay",  new ExitStayListener(this, adContainer));
	        builder.setOnCancelListener(new ExitCancelListener(this, adContainer));
	        builder.setView(exitLayout);
	        builder.create().show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Called when the activity is destroyed. */
	@Override
    public void onDestroy()
    {
        if (adView != null) 
        	adView.a();
		super.onDestroy();
    }

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	    	case R.id.menu_settings:
	    		// The settings, info and browser intents all take the deferred path on return.
	    		launchingExternal = false;
	    		startActivity(new Intent(this, SettingsActivity.class));
	    		break;
	    	case R.id.menu_info:
	    		launchingExternal = false;
	    		startActivity(new Intent(this, InfoViewActivity.class));
	    		break;
	    	case R.id.menu_moreapps:
	    		launchingExternal = false;
	    		startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://apps.developer.example/apps")));
	    		break;
		}
		return true;
	}
	
	/** Called when the activity is being paused */
	@Override
	protected void onPause() 
	{
		super.onPause();

		adView.b();
		
		paused = true;
		
		// Disabling the orientation tracking (if not already done so in a previous pause call)
		if (orientationListener != null)
			orientationListener.disable();
		
		// Stopping the location updates			
		if (settings.geotag)
			locationManager.removeUpdates(locationListener);
	
		// Disabling the camera and its preview (if not already done so in a previous pause call)
        if (camera != null)
        {
        	// The preview is detached before the camera is released. Releasing frees the camera
        	// for other apps.
        	cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }               
	
        // Releasing the frame buffer
        if (frameBuffer != null)
        	frameBuffer = null;
        
        // Stop the rendering thread of the GLSurfaceView
        if (glView != null)
        	glView.onPause();

        // Release the renderer and the GLSurfaceView
        renderer = null;
        // Nulled after pausing its render thread; onResume creates a new one.
        glView = null;
        
     	// Release the preview
        cameraPreview = null;
           
		// Disconnecting the media scanner
		if (mediaScanner != null)
			mediaScanner.disconnect();
		
		settings.save(this);
	}

	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/** Called each time the camera delivers a new preview frame. */
	@Override
    public void onPreviewFrame(byte[] frame, Camera camera)
    {
		// After onPause clears these fields, late frames are ignored.
		if (frameBuffer == null || this.camera == null)
			return;		
		
        // Putting the buffer back into the camera preview queue for the next frame.
        this.camera.addCallbackBuffer(frameBuffer);
        
        // Set the frame on the renderer if it is not busy
       	if (!renderer.getFrameLock().isLocked())
       	{
       		renderer.getFrameLock().lock();
        	// Copying the frame
        	if (frameCopy == null)
        		frameCopy = new byte[frame.length];
       		System.arraycopy(frame, 0, frameCopy, 0, frame.length);
            // wrap shares frameCopy instead of copying it, so the renderer sees whatever is
            // written into frameCopy later.
        	renderer.setFrame(ByteBuffer.wrap(frameCopy));

       		renderer.getFrameLock().unlock();
        	// Forces a redraw
        	if (glView != null)
        		glView.requestRender();   
       	}
    }

	
	/** Called when the activity is re-starting or the first resuming it. */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		adView.c();

		paused = false;	
		
		// Resetting the renderer and generating a new one
		rootLayout.removeAllViews();
        renderer = new CameraRenderer(this, settings.hqFilter);
        renderer.setMediaScanner(mediaScanner);
        
        // Setting up the rendering view
        glView = new GLSurfaceView(this);
        glView.setKeepScreenOn(true);
        // The effect shaders are GLSL ES and need a version 2 context.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // Frames are drawn only when onPreviewFrame calls requestRender.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Creating the camera preview surface
        surfaceView = new SurfaceView(this);

		// Open the camera directly unless returning from another activity of this app
        if (launchingExternal)
        {
        	setContentView(glView);
        	addContentView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	startCamera(false);
        }
        else
        {
			// Opening the camera from a posted runnable
			setContentView(surfaceView);
			// The runnable runs only after onResume returns, on this thread's message queue.
			handler.postDelayed(new RestartRunnable(this), 0);
        }	 
        // Reset so that any resume not announced by this activity opens the camera directly. Only
        // the paths that start activities from here set it to false.
        launchingExternal = true;
		// Activate orientation monitoring
		orientationListener.enable();
		// Activate location monitoring (if desired)
        if (settings.geotag)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);      		
	}
	
	/**
	 * Calling getMaxZoom here can also switch the activity to legacy zoom.
	 */
	final boolean isZoomSupported()
	{
		return camera != null && camera.getParameters().isZoomSupported() && getMaxZoom() > 0;
	}
	
	/**
	 * Falls back to the "taking-picture-zoom-max" parameter when the standard max is 0 or throws.
	 * On success it sets useLegacyZoom, which nothing in this class resets. A missing or
	 * unparsable value yields 0.
	 */
	final int getMaxZoom()
	{
		int result = 0;
		try
		{
			result = camera.getParameters().getMaxZoom();
		}
		catch (Exception ex)
		{
			
		}
		if (result == 0)
		{
			try
			{
				result = Integer.parseInt(camera.getParameters().get("taking-picture-zoom-max"));
				useLegacyZoom = true;
			}
			catch (Exception ex)
			{
				result = 0;
			}
		}
		return result;
	}
	
	/** Applies the given zoom level to the camera and the zoom bar, if it is in range */
	static void setZoom(MainViewActivity activity, int zoom)
	{
		// Zoom values outside 0..max are silently ignored. Each call re-reads the max from the
		// camera parameters.
		Camera.Parameters params = activity.camera.getParameters();
		if (zoom <= activity.getMaxZoom() && zoom >= 0)
		{
			if (activity.useLegacyZoom)
				params.set("taking-picture-zoom", zoom);
			else
				params.setZoom(zoom);
			activity.camera.setParameters(params);
			// Keeps the bar in step when the zoom is changed from somewhere other than the bar.
			activity.zoomSeekBar.setProgress(zoom);
		}
	}
	
	/** Starts the camera, adding the GL view to the content first */
	static void restartCamera(MainViewActivity activity)
	{
		activity.startCamera(true);
	}
	
	/** Performs the default back handling, which leaves the activity */
	static void exitApp(MainViewActivity activity)
	{
		// Calls the superclass handler directly; going through onBackPressed would show the dialog
		// again.
		activity.superOnBackPressed();
	}
	
	private void superOnBackPressed()
	{
		super.onBackPressed();
	}
	
	final void setupAds(boolean requestNewAd)
	{        
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        adParams.setMargins(5, 5, 5, 5);
	        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
	        rootLayout.addView(adView, adParams);
	        
	        if (requestNewAd)
	        {
		        adRequest = new com.google.android.gms.ads.c()
	            .a();	        
		        adView.a(adRequest);
	        }
	        
	        adView.a(adRequest);
	}
	
	private int getCurrentZoom()
	{
		int result = 0;
		if (useLegacyZoom)
		{
			try
			{
				result = camera.getParameters().getInt("taking-picture-zoom");
			}
			catch (Exception ex)
			{
				
			}				
		}
		else 
			result = camera.getParameters().getZoom();
		return result;
	}

	/** Setting up and starting the camera and its corresponding preview */
	@SuppressLint("NewApi")
	private void startCamera(boolean addGlView)
    {
		if (addGlView)
			addContentView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Setting the texture size depending on device info.
		if (!settings.exactTextureMode)
		{
	        textureWidth = 1024;
	        textureHeight = 1024;
		}
        
        // Open the default i.e. the first rear facing camera.
        try
        {
        	// Backwards compatible camera opening code
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			{
				camera = Camera.open();
			}
			else
			{
				camera = Camera.open(0);
			}
	        
        }
		catch (Exception ex)
        {
        	// On failure camera stays null and no overlay is added. onPause and onPreviewFrame
        	// check camera and skip it.
        	String error = "Error while connecting to camera hardware (" + ex.getMessage() + ")." +
        			" Please make sure that no other app uses the camera and eventually restart your phone.";
        	AlertDialog.Builder adb = new AlertDialog.Builder(this);
        	adb.setMessage(error).setCancelable(false).setPositiveButton("Ok", new CameraErrorListener(this));
        	adb.create().show();
        	return;     
        }
    	
        cameraPreview = new CameraPreview(this, surfaceView);
        cameraPreview.attachCamera(camera);

        // Setting texture dimensions for the camera onto the renderer
        renderer.setPreviewSize(cameraPreview.getPreviewSize().width, cameraPreview.getPreviewSize().height);
        
        // Creating the frame buffer (with sufficient space for 24bit color data, since we use 24bit reading mode)
        frameBuffer = new byte[cameraPreview.getPreviewSize().width * cameraPreview.getPreviewSize().height * 3];        
        // Registering the buffer to the camera
        camera.addCallbackBuffer(frameBuffer);
        // Registering the onPreviewFrame as per-frame callback handler for the buffered frame mode
        camera.setPreviewCallbackWithBuffer(this);
        
        // Starting the camera :)
        camera.startPreview();
        
        Log.e("THERMAL", "Res: " + camera.getParameters().getPreviewSize().width + " x " + camera.getParameters().getPreviewSize().height);
        
        // Added after the GL and preview views so the controls draw on top of them.
        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Creating an adview plus an adrequest
		setupAds(true);
        
        // Adding a zoom bar, if digital zoom supported
        if (isZoomSupported())
        {
        	LinearLayout zoomLayout = new LinearLayout(this);
            zoomLayout.setOrientation(LinearLayout.VERTICAL);
            zoomLayout.setGravity(Gravity.CENTER);
	        RelativeLayout.LayoutParams zoomParamsRoot = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        zoomParamsRoot.setMargins(5, 20, 5, 20);	        
	        zoomParamsRoot.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	        
	        rootLayout.addView(zoomLayout, zoomParamsRoot);
			
	        // Zoom icon
	        ImageView zoomIcon = new ImageView(this);
	        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.zoomicon)); 
	        zoomLayout.addView(zoomIcon, 0, new LinearLayout.LayoutParams(40, 40));
	        
            zoomSeekBar = new VerticalSeekBar(this);
            zoomSeekBar.setThumb(getResources().getDrawable(R.drawable.sliderthumb));
            zoomSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.sliderbg));
	        zoomSeekBar.setPadding(20, 20, 20, 20);
	        zoomSeekBar.setMax(getMaxZoom());
	        zoomLayout.addView(zoomSeekBar, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        // Must run after getMaxZoom, because that call decides whether the legacy parameter
	        // is read.
	        zoomSeekBar.setProgress(getCurrentZoom());
	        zoomSeekBar.setOnSeekBarChangeListener(new ZoomChangeListener(this));    
        }
        
        // Adding tool buttons
        LinearLayout toolLayout = new LinearLayout(this);
        toolLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolLayout.setGravity(Gravity.CENTER);        
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(5, 5, 5, 5);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	        
        llParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
        rootLayout.addView(toolLayout, llParams);
        
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(2, 2, 2, 2);
        
        ImageButton capture = new ImageButton(this);
    	capture.setImageBitmap(Bitmap.createScaledBitmap(
    			BitmapFactory.decodeResource(getResources(), R.drawable.btn_capture), 50, 50, true));
    	capture.setBackgroundResource(R.drawable.btn_gray);
    	capture.setOnClickListener(new CaptureClickListener(this));	    	
        toolLayout.addView(capture, 0, buttonParams);
        
        ImageButton flash = new ImageButton(this);
        Camera.Parameters params = camera.getParameters();
		if (params.getFlashMode() != null && params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
			flash.setImageBitmap(Bitmap.createScaledBitmap(
	    			BitmapFactory.decodeResource(getResources(), R.drawable.btn_flashon), 50, 50, true));
        else
        	flash.setImageBitmap(Bitmap.createScaledBitmap(
        			BitmapFactory.decodeResource(getResources(), R.drawable.btn_flashoff), 50, 50, true));
    	flash.setBackgroundResource(R.drawable.btn_gray);
    	flash.setOnClickListener(new FlashClickListener(this, flash));
	    toolLayout.addView(flash, 1, buttonParams);
	    
	    ImageButton galleryButton = new ImageButton(this);
	    galleryButton.setImageBitmap(Bitmap.createScaledBitmap(
    			BitmapFactory.decodeResource(getResources(), R.drawable.btn_gallery), 50, 50, true));
    	galleryButton.setBackgroundResource(R.drawable.btn_gray);
	    galleryButton.setOnClickListener(new GalleryOpenListener(this));
	    toolLayout.addView(galleryButton, 2, buttonParams);          	    
	    
	    // The button exists only when adFreeCounter is 0 or below.
	    if (settings.adFreeCounter <= 0)
	    {
		    ImageButton noads = new ImageButton(this);
		    noads.setImageBitmap(Bitmap.createScaledBitmap(
    			BitmapFactory.decodeResource(getResources(), R.drawable.btn_noads), 50, 50, true));
		    noads.setBackgroundResource(R.drawable.btn_gray);
		    toolLayout.addView(noads, 3, buttonParams);
		    
		    noads.setOnClickListener(new RemoveAdsClickListener(this));
		    noads.setVisibility(View.GONE);
	    }
	    
	    
        galleryContainer = new LinearLayout(this);       
        // Alpha 100 of 255 gives about 39% opacity.
        galleryContainer.setBackgroundColor(Color.argb(100, 229, 229, 229));
        galleryContainer.setOrientation(LinearLayout.VERTICAL);
        galleryContainer.setGravity(Gravity.CENTER);
        galleryContainer.setOnClickListener(new GalleryToggleListener(this));	        
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Covers the whole overlay and starts visible; the first back press hides it.
        rootLayout.addView(galleryContainer, glParams);
             
        gallery = new Gallery(this);
	    gallery.setSpacing(20); 
	    gallery.setOnItemClickListener(new GalleryItemClickListener(this));	             
	    LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        galleryParams.setMargins(2, 2, 2, 2);
        galleryParams.gravity = Gravity.CENTER;
	    galleryContainer.addView(gallery, galleryParams);
	    
	    // Holds a single effect, so selectedPosition must stay 0 for the lookup below to find an
	    // item.
	    ArrayList<EffectItem> v = new ArrayList<EffectItem> ();
	    galleryAdapter = new EffectAdapter(this, this, v);
	    gallery.setAdapter(galleryAdapter);
	    
	    // Adding eyecandy :)
 
	    EffectItem ei = new EffectItem();
	    ei.iconRes = R.drawable.effect_empty;
	    ei.title = "-";
	    // Reads luma from tex0 and interleaved chroma from tex1 at half coordinates, then converts
	    // to RGB. When shaderModeIn > 0 it outputs plain color; otherwise it multiplies in three
	    // moving colored light spots driven by timeIn.
	    ei.shaderSource = "#ifdef GL_ES\nprecision highp float;\n#endif\n\nvarying highp vec4 texc;\nuniform mediump vec2 resolutionIn;\nuniform mediump vec2 mouseIn;\nuniform mediump float timeIn;\nuniform mediump float shaderModeIn;\nuniform mediump vec2 maxTexCoordIn;\nuniform sampler2D tex0;\nuniform sampler2D tex1;\nuniform sampler2D tex2;\nuniform sampler2D tex3;\nuniform sampler2D tex4;\nvec3 getColorFromTex(vec2 vTexC) \n{\nfloat r,g,b,y,u,v;\ny=texture2D(tex0,vTexC).r;\n\nvec2 cols=texture2D(tex1,vTexC/2.0).ar;\nu=cols.x;\nv=cols.y;\ny=1.1643*(y-0.0625);\nu=u-0.5;\n\nv=v-0.5;\nr=y+1.5958*v;\ng=y-0.39173*u-0.81290*v;\nb=y+2.017*u;\n\nreturn vec3(r,g,b);\n}\n\n\nfloat bouncy(vec2 v)\n{\t\n\tvec2  cp = v * timeIn;\n\tvec2 cp_wrap = vec2(ivec2(cp) / ivec2(resolutionIn.xy));\t\n\tcp = mod(cp, resolutionIn.xy);\n\tcp = mix(cp, resolutionIn.xy - cp, mod(cp_wrap, 2.0));\t\t\n\treturn 25.0 / (1.0+length(cp - gl_FragCoord.xy));\n}\n\nvoid main (void)\n{\n    if (shaderModeIn > 0.0) {\n    highp vec3 color = getColorFromTex(texc.st).rgb;\n    gl_FragColor = vec4(color, 1.0);\n    }\n    else {\n\tvec3 res = vec3(0);\t\n\tres += vec3(1.0, 0.3, 0.2) * bouncy(vec2(211, 312));\n\tres += vec3(0.3, 1.0, 0.2) * bouncy(vec2(312, 210));\n\tres += vec3(0.2, 0.3, 1.0) * bouncy(vec2(331, 130));\n\tgl_FragColor = vec4(res+0.1, 1.0) * vec4(getColorFromTex(texc.st), 1.0);\t\n  }\n}\n";
	    galleryAdapter.add(ei);
	    
		// Selecting the current effect
		galleryAdapter.setSelected(selectedPosition);
		EffectItem item = (EffectItem)gallery.getItemAtPosition(selectedPosition);
		renderer.setEffect(item);
		
		gallery.invalidate();	        
	        
	    // Running the focus task after a short delay
		handler.postDelayed(new FocusRunnable(this), 40);
	
		// Paired with disconnect in onPause, so it connects once per start.
		mediaScanner.connect();
        
		firstStart = false;
    }
    
    //*********************
    // exif stuff
    //*********************
    /** Converts decimal-point degrees to EXIF-degrees, minutes, seconds */
    private static String degreesToExif(double degrees)
	{
	    // Example: 48.8583 gives minutes 51.498 and the string "48/1,51/1,29880/1000", with
	    // seconds in thousandths. Callers pass the magnitude and write the N/S or E/W reference.
	    double minutes = (degrees - (int) degrees) * 60.0;
	    return (int)degrees + "/1," + (int)minutes + "/1," + (int)((minutes - (int) minutes) * 60000.0) + "/1000";
	}
    
	//*********************
	// Locations
	//*********************
	private LocationListener locationListener = null;
	private LocationManager locationManager = null;
	Location lastLocation = null;
	
	//*********************
	// Handler & runnables
	//*********************
	
	// The handler for deferring execution of stuff
	private Handler handler = new Handler();
	
	private MediaScannerConnection mediaScanner = null;
	
	//*********************
	// Settings related
	//*********************
	private AppSettings settings = null;
	
	//*********************
	// Orientation related
	//*********************
	// Orientation handling
	private OrientationEventListener orientationListener = null;
	// The last reported orientation in degrees
	int orientation = 0;		
	
    byte[] frameCopy = null;

}
