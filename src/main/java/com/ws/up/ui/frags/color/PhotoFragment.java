/*
 * Lets the user aim at a colour, either through the live back camera or in a picked gallery image,
 * with centerView marking the spot. While the fragment is resumed, a repeating task keeps the
 * preview callback registered. Each preview frame starts a PreviewSampleTask that decodes the
 * centre pixel of the NV21 frame into sampledColor, replacing any task still pending. The gallery
 * button launches an image picker with request code 666, and onActivityResult swaps the preview
 * for the returned image; sampleColor then maps the marker onto that image. The add button takes a
 * final sample and closes the activity.
 */
package com.ws.up.ui.frags.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

public class PhotoFragment extends Fragment  implements View.OnClickListener {

	TextView addButton;
	private TextView cancelButton;
	private ImageView centerView;
	private Button picButton, camButton;
	private SurfaceView previewSurface;
	private Bitmap photoBitmap;
	ImageView photoView;
	
	SurfaceHolder surfaceHolder;
	Camera camera;
	/**
	 * True while the live preview is shown and false after a gallery image is loaded; both the
	 * preview sampling and sampleColor branch on it.
	 */
	boolean cameraMode = true;;
	
	/**
	 * Last sampled colour as opaque ARGB. It starts as opaque red until a frame or picture is
	 * sampled.
	 */
	private int sampledColor = 0xFFFF0000;

	/**
	 * Runs on each cycle of the repeating task started in onResume. It re-registers the preview
	 * callback only in camera mode with an open camera. A failure, such as a camera that was just
	 * released, is printed, and the next cycle tries again.
	 */
	private Runnable sampleRunnable = new Runnable() {
		@Override
		public void run() {
			if (cameraMode && camera != null){
				try {
					camera.setPreviewCallback(previewCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			// Releasing the camera and clearing the field makes sampleRunnable and
			// PreviewSampleTask stop using the camera once the surface is gone.
			if (camera != null)
				camera.release();
			camera = null;
		}

		@SuppressLint("NewApi")
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// Prefers the first back-facing camera and falls back to camera 0 when none faces
			// back. Platforms older than Gingerbread lack the per-camera query and use the default
			// open call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				int cams = Camera.getNumberOfCameras();
				for (int i = 0; i < cams; ++i) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(i);
						break;
					}
				}
				if (camera == null)
					camera = Camera.open(0);
			} else
				camera = Camera.open();

			// If any setup step throws, the camera is released and set to null so the sampling
			// code skips it. NV21 is requested because PreviewSampleTask decodes that layout.
			try {
				Camera.Parameters cps = camera.getParameters();
				cps.setPreviewFormat(ImageFormat.NV21);
				cps.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				cps.setColorEffect(Camera.Parameters.EFFECT_NONE);
				cps.setPreviewSize(640, 480);
				
				camera.setParameters(cps);
				camera.setPreviewDisplay(previewSurface.getHolder());
				camera.startPreview();
			} catch (Exception e) {
				if (camera != null)
					camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
	};
	
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera){
			// Each new frame cancels the previous task before starting its own, so a task that has
			// not yet run is dropped in favour of the newest frame.
			if (null != sampleTask)
				sampleTask.cancel(true);
			
			sampleTask = new PreviewSampleTask(data);
			sampleTask.execute();
		}
	};

	PreviewSampleTask sampleTask;
	
	
	class PreviewSampleTask extends AsyncTask<Void, Integer, Void> {
		private byte []frame;
		PreviewSampleTask(byte []frame){
			this.frame = frame;
		}

		// converts the YUV sample at the centre of the preview frame to ARGB
		@Override
		protected Void doInBackground(Void ... arg0) {
			// The camera field is read once, so the null check and the size query use the same
			// object. A RuntimeException from getParameters skips the frame, and frames inside the
			// 120-unit throttle window are skipped too.
			Camera cam = camera;
			if (throttle.allow() && null != cam){
				Camera.Size size;
				try {
					size = cam.getParameters().getPreviewSize();
				} catch (RuntimeException e) {
					return null;
				}
				int	width = size.width;
				int	height= size.height;
				
				// NV21 holds width*height luma bytes, followed by rows of interleaved V,U pairs at
				// half resolution, each chroma row being width bytes long. For 640x480 the centre
				// luma is at 240*640+320 = 153920 and the chroma pair at 307200 + 640*120 + 320 =
				// 384320, V first and U next. This pairing holds while half_width is even.
				int	half_width = width/2,
					half_height = height/2,
					offset = width * height + width * (half_height / 2) + half_width;
				
				// Luma and chroma become RGB through the BT.601 video-range formula: luma is
				// offset by 16 and chroma by 128 before scaling.
				int 	c = frame[half_height * width + half_width] & 0xff,
						v = frame[offset] & 0xff,
						u = frame[offset + 1] & 0xff,
						r = (int) (1.164f * (c - 16) + 1.596f * (v - 128));
				
				int 	g = (int) (1.164f * (c - 16) - 0.813f * (v - 128) - 0.391f * (u - 128)),
						b = (int) (1.164f * (c - 16) + 2.018f * (u - 128))
				;
				
				// The formula can overshoot, so each channel is clamped to 0..255 before being
				// packed as opaque ARGB.
				r = (r < 0) ? 0 : ((255 < r) ? 255 : r);
				g = (g < 0) ? 0 : ((255 < g) ? 255 : g);
				b = (b < 0) ? 0 : ((255 < b) ? 255 : b);
				
				sampledColor = 0xFF000000| (r << 0x10) | (g << 0x08) | b;
			}
			
			return null;
		}
	}
	
	private Util.Throttle throttle = new Util.Throttle(120);
	
	
	public PhotoFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.take_photo, container, false);

		addButton = (TextView) view.findViewById(R.id.photo_add);
		cancelButton = (TextView) view.findViewById(R.id.photo_cancel);
		picButton = (Button) view.findViewById(R.id.pic_pick);
		camButton = (Button) view.findViewById(R.id.cam_pick);
		
		addButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		picButton.setOnClickListener(this);
		camButton.setOnClickListener(this);
		
		centerView = (ImageView)view.findViewById(R.id.photo_center);
		photoView = (ImageView)view.findViewById(R.id.photo_pic);
		photoView.setVisibility(View.INVISIBLE);
		
		previewSurface = (SurfaceView)view.findViewById(R.id.photo_cam);
		surfaceHolder = previewSurface.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		
		// Returning true consumes every touch on the marker, so touches do not reach the views
		// beneath it.
		centerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				return true;
			}
		});
		return view;
	}

	
	/**
	 * Shows the preview again and swaps the button icons. Because cameraMode is true again,
	 * preview sampling resumes on the next cycle of sampleRunnable.
	 */
	private void showCamera(){
		photoView.setVisibility(View.INVISIBLE);
		previewSurface.setVisibility(View.VISIBLE);
		cameraMode = true;
		camButton.setBackgroundResource(R.drawable.icon_camera_white);
		picButton.setBackgroundResource(R.drawable.icon_pic_light);
	}
	
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picker is started from the activity with code 666, the code onActivityResult checks
		// for. The icons switch before the result is known, and a failed pick switches them back
		// through showCamera.
		getActivity().startActivityForResult(intent, 666);
		
		camButton.setBackgroundResource(R.drawable.icon_camera_light);
		picButton.setBackgroundResource(R.drawable.icon_pic_white);
	}

	public  int sampleColor() {
		// The sample point is the centre of the marker, in its parent's coordinates.
		int x = (int) centerView.getX() + centerView.getWidth() / 2,
		y = (int)centerView.getY() + centerView.getHeight() / 2;
		
		Bitmap bmp = cameraMode ? photoBitmap : ((BitmapDrawable)photoView.getDrawable()).getBitmap();
		
		if (null != bmp){
			if (cameraMode){
				this.sampledColor = bmp.getPixel(x, y);
			}
			else {
				// The image is taken as fitted inside the view and centred. If its aspect ratio is
				// wider than the view's, it spans the full width with bars above and below;
				// otherwise it spans the full height with bars at the sides. For a 1000x1000 view
				// and a 2000x1000 image, picHeight is 500 and the image area becomes 0,250 to
				// 1000,750, so the centre 500,500 maps to dx = dy = 0.5 and pixel 1000,500.
				Rect screen = new Rect();
				screen.set(0, 0, 0, 0);
				photoView.getDrawingRect(screen);
				
				Rect bmpScreen = photoView.getDrawable().getBounds();
				boolean x_mode = ((double)bmpScreen.width()/bmpScreen. height()) > ((double)screen.width() / screen.height());
				
				double scrnWdh = screen.right;
				double scrnHgt = screen.bottom;
				double dx, dy;
				
				if (x_mode){
					// The product and quotient use int arithmetic, so picHeight is truncated
					// before it becomes a double.
					double picHeight = screen.width() * bmpScreen.height() / bmpScreen.width();
					screen.set(0    , (int)(screen.height() - picHeight ) / 2, (int)scrnWdh, (int)(screen.height() + picHeight) / 2);
				}
				else {
					double picWidth = screen.height() * bmpScreen.width() / bmpScreen.height();
					screen.set((int)(screen.width() - picWidth ) / 2, 0, (int)(screen.width() + picWidth) / 2, screen.height());
				}
				
				dx = ((double)x - screen.left) / screen.width();
				dy = ((double)y - screen.top ) / screen.height();
				
				// A marker outside the image area, or exactly on its edge, yields white.
				if (screen.left < x && x < screen.right && screen.top < y && y < screen.bottom){
					this.sampledColor = bmp.getPixel((int)(dx * bmp.getWidth()), (int)(dy * bmp.getHeight()));
				}
				else {
					this.sampledColor = Color.rgb(255, 255, 255);
				}
			}
		}
		
		return this.sampledColor;
	}
	
	public int getSampledColor() {
		return this.sampledColor;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the preview is hidden, the chosen image is shown, and the last path segment
		// of the returned uri is toasted. A cancelled or empty result returns to camera mode.
		if (requestCode == 666) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				cameraMode = false;
				Uri uri = data.getData();
				
				UiHelper.toast(String.valueOf(uri.getLastPathSegment()), false);
				previewSurface.setVisibility(View.INVISIBLE);
				
				photoView.setImageURI(uri);
				photoView.setVisibility(View.VISIBLE);
				photoView.postInvalidate();
			}
			else {
				UiHelper.toast(R.string.take_pic_fail, false);
				showCamera();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The add button gets no press animation; every other button does.
		if (view.getId() != R.id.photo_add){
			UiHelper.AnimUtils.pressAnim(view).start();
		}
		
		switch (view.getId()) {
		case R.id.photo_add:
			// The finish call goes through a task pool job and back to the UI thread, so it runs
			// after this click handler returns.
			sampleColor();
			
			final int c = getSampledColor();
			TaskPool.DefTaskPool().PushTask(new Runnable(){
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							getActivity().finish();
						}
					});
				}
			});
			break;
		case R.id.photo_cancel:
			getActivity().finish();
			break;
		case R.id.pic_pick:
			pickFromGallery();
			break;
		case R.id.cam_pick:
			showCamera();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The repeating sampling exists only between onResume and onPause.
		TaskPool.DefTaskPool().PushCycTask(sampleRunnable, 120, 0);
	}

	@Override 
	public void onPause() {
		TaskPool.DefTaskPool().CancelCycTask(sampleRunnable);
		super.onPause();
	}
}
