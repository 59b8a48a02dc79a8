/*
 * Full-screen photo capture screen. After the camera permission is granted, it opens a camera,
 * fits a SurfaceView to the preview's aspect ratio and takes a JPEG when the shutter is released.
 * The shot is downscaled, re-encoded, tagged with an EXIF orientation and shown for the user to
 * keep or discard; keeping it returns its path in the "path" extra. Control runs from onCreate
 * through PermissionHelper to PreviewSetupRunnable, which registers SurfaceCallbackImpl and calls
 * startPreview2; surface events then drive autofocus through AutoFocusListener and the two delayed
 * runnables. The static nested classes reach the shared activity fields (camera, holder, sizes,
 * orientations, photoFile) through a chain of references that ends at the activity.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The open camera, or null after releaseCamera; PreviewSetupRunnable and surfaceCreated open a
	 * new one only when this is null.
	 */
	public Camera camera;
	/**
	 * Built anew by each startPreview2 call, so the shutter uses the callback from the latest
	 * preview setup.
	 */
	public Camera.PictureCallback pictureCallback;

	public SurfaceHolder surfaceHolder;
	public SurfaceView surfaceView;
	public ImageView outlineView;

	// 0 auto, 1 on, 2 off, 3 torch, 4 red-eye
	public int flashMode = 2;
	/**
	 * onCreate replaces this with the "extra_camera_id" extra, which defaults to 0. The value is
	 * passed to Camera.open and Camera.getCameraInfo as a camera index, and is also compared with
	 * the facing constants.
	 */
	public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * The four sizes are set only by chooseSizes; the preview pair is in the camera's own
	 * orientation, which is why startPreview2 swaps them when fitting the view.
	 */
	public int previewWidth;
	public int previewHeight;
	public int pictureWidth;
	public int pictureHeight;

	public boolean showOutline = false;

	public File photoFile;

	public long startTime = 0;
	public long lastTime = 0;

	public RelativeLayout titleLayout;
	public RelativeLayout photoOrVideoLayout;
	public ImageView photoOrVideoImage;
	public RelativeLayout recordLayout;
	public RelativeLayout switchLayout;
	public RelativeLayout completeLayout;
	public RelativeLayout cancelLayout;

	public ScaleAnimation shrinkAnimation;
	public ScaleAnimation expandAnimation;
	public ImageView recordImage;

	/**
	 * Both are written by setCameraDisplayOrientation: the first goes to the preview, the second
	 * is stored in the saved photo's EXIF tag.
	 */
	public int displayOrientation;
	public int pictureOrientation;
	public int previewFrameRate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		cameraId = intent.getIntExtra("extra_camera_id", 0);
		showOutline = intent.getBooleanExtra("extra_show_outline", false);

		setContentView(R.layout.act_camera);

		// Request code 0 must match the checks in onRequestPermissionsResult and onActivityResult.
		// A grant runs PreviewSetupRunnable to start the camera; a refusal closes the screen.
		PermissionHelper.requestPermissions(this, 0, null, new PreviewSetupRunnable(this),
				new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, new String[]{Manifest.permission.CAMERA});

		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_back);
		rl.setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.iv_back);
		iv.setImageDrawable(ImageUtils.createColorSelector(Color.WHITE, 0x00FFFFFF, R.mipmap.icon_back, R.mipmap.icon_back, android.R.attr.state_pressed));

		rl = (RelativeLayout) findViewById(R.id.rl_flash);
		rl.setOnClickListener(this);

		switchLayout = (RelativeLayout) findViewById(R.id.rl_switch);
		switchLayout.setOnClickListener(this);

		photoOrVideoLayout = (RelativeLayout) findViewById(R.id.rl_phoOrVid);
		photoOrVideoLayout.setVisibility(View.GONE);
		photoOrVideoImage = (ImageView) findViewById(R.id.iv_phoOrVid);
		photoOrVideoLayout.setOnClickListener(this);

		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
		GradientDrawable drawable = ImageUtils.createStrokeDrawable(Color.WHITE, DeviceUtils.dpToPx(1.0f));
		AppUtils.setViewBackground(recordLayout, drawable);
		// The shot fires only on ACTION_UP. Returning true claims the whole gesture, so the UP
		// event is delivered. A RuntimeException from takePicture is dropped, which leaves the
		// screen in shooting mode.
		recordLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					//改变图标的大小
					recordImage.startAnimation(expandAnimation);
					try {
						camera.takePicture(null, null, pictureCallback);
					} catch (RuntimeException e) {
//					ignored
					}
				}
				return true;
			}
		});
		recordImage = (ImageView) findViewById(R.id.iv_record);
		GradientDrawable drawable1 = ImageUtils.createFilledDrawable(Color.WHITE);
		recordImage.setImageDrawable(drawable1);
		//图片动画
		shrinkAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrinkAnimation.setDuration(200);
		shrinkAnimation.setRepeatCount(0);
		shrinkAnimation.setFillAfter(true);

		expandAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		expandAnimation.setDuration(200);
		expandAnimation.setRepeatCount(0);
		expandAnimation.setFillAfter(true);

		cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
		StateListDrawable drawable2 = ImageUtils.createPressedSelector(Color.WHITE, 0x00FFFFFF, android.R.attr.state_pressed);
		AppUtils.setViewBackground(cancelLayout, drawable2);
		cancelLayout.setOnClickListener(this);
		cancelLayout.setVisibility(View.GONE);

		completeLayout = (RelativeLayout) findViewById(R.id.rl_complete);
		StateListDrawable drawable3 = ImageUtils.createPressedSelector(Color.WHITE, 0x00FFFFFF, android.R.attr.state_pressed);
		AppUtils.setViewBackground(completeLayout, drawable3);
		completeLayout.setOnClickListener(this);
		completeLayout.setVisibility(View.GONE);

		outlineView = (ImageView) findViewById(R.id.iv_outline);
		if(showOutline == true) {
			outlineView.setVisibility(View.VISIBLE);
		} else {
			outlineView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 0, the one used in onCreate, goes to the helper.
		if (requestCode == 0) {
			PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.rl_back: {
				onBackPressed();
				break;
			}
			case R.id.rl_flash: {
				// A click toggles only between 2 (off) and 3 (torch); any other flashMode value is
				// left unchanged. setFlashMode pushes the change to the camera at once.
				switch (flashMode) {
					case 2: {
						// off -> torch
						flashMode = 3;
						Camera.Parameters parameters = camera.getParameters();
						setFlashMode(camera, parameters, flashMode);
						break;
					}
					case 3: {
						// torch -> off
						flashMode = 2;
						Camera.Parameters parameters = camera.getParameters();
						setFlashMode(camera, parameters, flashMode);
						break;
					}
				}
				break;
			}
			// Scans the cameras for the first one facing away from the current one, then releases
			// the current camera, opens that index and reruns startPreview2. cameraId is then set
			// to the facing constant, not to the index i. If there is no such camera, nothing
			// changes.
			case R.id.rl_switch: {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();

				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
						if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							releaseCamera();
							camera = Camera.open(i);
							cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
							startPreview2();
							break;
						}
					} else {
						if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							releaseCamera();
							camera = Camera.open(i);
							cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
							startPreview2();
							break;
						}
					}
				}
				break;
			}
			// Only acts when the photo file has content. The path is added to the launching
			// intent, and that intent is returned with RESULT_OK; otherwise the click does
			// nothing.
			case R.id.rl_complete: {

				if(photoFile != null && photoFile.length() > 0) {
					Intent intent = getIntent();
					intent.putExtra("path", photoFile.getAbsolutePath());
					setResult(RESULT_OK, intent);
					onBackPressed();
				}

				break;
			}
			case R.id.rl_cancel: {

				// After the delete, photoFile still points at the removed file; File.length then
				// returns 0, so a later complete click is ignored until a new shot is taken.
				if(photoFile != null && photoFile.length() > 0) {
					photoFile.delete();
				}
				// Reverses the review mode that onPictureTaken sets: the captured image is hidden
				// and the shooting controls come back.
				photoOrVideoLayout.setVisibility(View.GONE);
				photoOrVideoImage.setImageBitmap(null);

				cancelLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				switchLayout.setVisibility(View.VISIBLE);

				break;
			}

			case R.id.rl_phoOrVid: {
				break;
			}
		}
	}

	/**
	 * Binds the camera to the surface, sets its orientation, applies focus, flash, sizes and frame
	 * rate, sizes the view, starts the preview and builds the picture callback. It is called on
	 * permission grant, on surfaceCreated, on a camera switch and after each successful autofocus.
	 * camera, surfaceHolder, surfaceView and outlineView must already be set.
	 */
	public void startPreview2() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setCameraDisplayOrientation(CameraActivity.this, cameraId, camera);

		// Any exception here skips the final setParameters, but the preview still starts below;
		// setFlashMode has already pushed its own setParameters call by then.
		try {
			Camera.Parameters parameters = camera.getParameters();

			parameters.setPictureFormat(ImageFormat.JPEG);
			List<String> focusModes = parameters.getSupportedFocusModes();
				// Continuous-picture focus is preferred; otherwise the first supported mode is
				// used; a null or empty list leaves focus untouched.
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes != null && focusModes.size() > 0) {
					parameters.setFocusMode(focusModes.get(0));
				}

			setFlashMode(camera, parameters, flashMode);

			chooseSizes(parameters.getSupportedPreviewSizes(), parameters.getSupportedPictureSizes());
			parameters.setPreviewSize(previewWidth, previewHeight);
			parameters.setPictureSize(pictureWidth, pictureHeight);

			int screenWidth = DeviceUtils.getScreenWidth(); // screen width
			int screenHeight = DeviceUtils.getScreenHeight(); // screen height

			// The preview is treated as rotated a quarter turn, so its width becomes the view
			// height. Example: preview 1920x1080 gives ratio 1080/1920 = 0.5625; on a 1080x2340
			// screen (ratio 0.4615) the ratio is larger, so the height becomes 1080/0.5625 = 1920
			// and the view is 1080x1920.
			int videoWidth = previewHeight; // video width
			int videoHeight = previewWidth; // video height

			float widthHeightRatio = videoWidth * 1.0f / videoHeight;
			float screenRatio = screenWidth * 1.0f / screenHeight;
			if(widthHeightRatio > screenRatio) {
				screenHeight = (int) (screenWidth / widthHeightRatio);
			} else if(widthHeightRatio < screenRatio) {
				screenWidth = (int) (screenHeight * widthHeightRatio);
			}
			RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			surfaceViewLayoutParams.width = screenWidth;
			surfaceViewLayoutParams.height = screenHeight;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
			// The outline overlay gets the same layout params, so it covers exactly the visible
			// preview.
			if(showOutline == true) {
				outlineView.setLayoutParams(surfaceViewLayoutParams);
				outlineView.setVisibility(View.VISIBLE);
			}

			// Supported rates are walked in list order, keeping the running maximum until it
			// reaches 25 or more. Example: [15, 24, 30, 60] gives 15, then 24, then 30, and the
			// loop stops at 30. maxRate is used only when nothing positive was found.
			List<Integer> list = parameters.getSupportedPreviewFrameRates();

			int maxRate = 0;
			previewFrameRate = 0;
			for (Integer i : list) {
				if (previewFrameRate >= 25) {
					break;
				}
				if (previewFrameRate < i) {
					previewFrameRate = i;
				}
				if (i > maxRate) {
					maxRate = i;
				}
			}

			if (previewFrameRate == 0) {
				previewFrameRate = maxRate;
			}
			if (previewFrameRate > 0) {
				parameters.setPreviewFrameRate(previewFrameRate);
			}

			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// cancelAutoFocus clears any focus run left over from the previous configuration.
		camera.startPreview();
		camera.cancelAutoFocus();

		// The callback reads cameraId and pictureOrientation when the shot arrives, so it always
		// uses the values of the camera that took the picture.
		pictureCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				photoFile = new File(StorageUtils.getFolder("repaired_befor"),
						System.currentTimeMillis() + ".jpg");
				if(photoFile == null) {
					return;
				}

				// The raw JPEG is written first and then decoded at most at screen size. It is
				// re-encoded as JPEG quality 80 into the temp_pic folder under a .png name, and
				// the raw file is deleted, so only the smaller copy remains in photoFile.
				try {
					FileOutputStream fos = new FileOutputStream(photoFile);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}

					Bitmap bitmap = ImageUtils.decodeBitmap(photoFile.getPath(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
					File tempFile = new File(StorageUtils.getFolder("temp_pic"),
							System.currentTimeMillis() + ".png");
					StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 80, bitmap, tempFile.getPath());

					if(photoFile.exists()) {
						photoFile.delete();
					}
					bitmap.recycle();
					photoFile = tempFile;
					
					try {
						// Failures to write the orientation tag are swallowed, so the photo is
						// still shown without it.
						ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
						exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ImageUtils.getExifOrientation(pictureOrientation));
						exif.saveAttributes();
					} catch (Throwable ignored) {}

					// The media scanner broadcast adds the new file to the device's media index.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(photoFile));
					CameraActivity.this.sendBroadcast(intent);

					// The camera stops its preview after takePicture, so the preview is restarted
					// here for the next shot.
					CameraActivity.this.camera.reconnect();
					CameraActivity.this.camera.startPreview();

					photoOrVideoLayout.setVisibility(View.VISIBLE);
					Bitmap bmp = ImageUtils.decodeBitmap(photoFile.getAbsolutePath(), surfaceView.getWidth(), surfaceView.getHeight());
					// Back-camera shots are shown as decoded; the file on disk is not changed.
					if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
						photoOrVideoImage.setImageBitmap(bmp);
					} else {
						// Front-camera shots are mirrored to match the preview. The file at the
						// same path is deleted and rewritten with the mirrored image, and its
						// orientation recorded again. The flip runs on the unrotated pixels, so the
						// mirrored file turns the other way: 360 - pictureOrientation.
						bmp = ImageUtils.decodeBitmap(photoFile.getAbsolutePath(), surfaceView.getWidth(), surfaceView.getHeight());
						bmp = ImageUtils.mirrorBitmap(bmp);
						String strPath = photoFile.getPath();
						if(tempFile.exists()) {
							tempFile.delete();
						}
						StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 80, bmp, strPath);
						photoFile = new File(strPath);
						try {
							ExifInterface exif = new ExifInterface(strPath);
							exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ImageUtils.getExifOrientation((360 - pictureOrientation) % 360));
							exif.saveAttributes();
						} catch (Throwable ignored) {}

						photoOrVideoImage.setImageBitmap(bmp);
					}

					// Switches to review mode: keep and discard appear, while the shutter, title
					// bar and switch button are hidden until cancel restores them.
					cancelLayout.setVisibility(View.VISIBLE);
					completeLayout.setVisibility(View.VISIBLE);
					recordLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					switchLayout.setVisibility(View.GONE);

				} catch (IOException e) {
					e.printStackTrace();
					try {
						CameraActivity.this.camera.startPreview();
					} catch (RuntimeException ignored) {
					}
				}
			}
		};
	}

	/**
	 * The null check makes repeated calls harmless. It runs when the surface is destroyed and
	 * before a camera switch.
	 */
	public void releaseCamera() {
		if(camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * On success it reruns startPreview2, which reapplies all parameters and restarts the preview,
	 * and then cancels focus. On failure it cancels focus and tries again after 3000 ms through
	 * AutoFocusDelayRunnable. Focus therefore repeats only until the first success.
	 */
	private static class AutoFocusListener implements Camera.AutoFocusCallback {

		private final SurfaceCallbackImpl surfaceCallback;

		public AutoFocusListener(SurfaceCallbackImpl surfaceCallback) {
			this.surfaceCallback = surfaceCallback;
		}

		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			if (success) {
				try {
					surfaceCallback.previewSetup.cameraActivity.startPreview2();
				} catch (Exception e) {
					DebugLog.error("initPreview\u5f02\u5e38");
				}
				surfaceCallback.previewSetup.cameraActivity.camera.cancelAutoFocus();
			} else {
				surfaceCallback.previewSetup.cameraActivity.camera.cancelAutoFocus();
				surfaceCallback.previewSetup.cameraActivity.recordImage.postDelayed(new AutoFocusDelayRunnable(this), 3000);
			}
		}
	}

	/**
	 * Follows the standard Camera display rotation formula. Front example: sensor 270, rotation 0
	 * gives 270, stored as pictureOrientation; the preview gets (360 - 270) % 360 = 90 to undo
	 * mirroring. Back example: sensor 90, rotation 90 gives (90 - 90 + 360) % 360 = 0 for both.
	 */
	public void setCameraDisplayOrientation(Activity activity,
			int cameraId, android.hardware.Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			displayOrientation = (info.orientation + degrees) % 360;
			pictureOrientation = displayOrientation;
			displayOrientation = (360 - displayOrientation) % 360;
		} else {
			displayOrientation = (info.orientation - degrees + 360) % 360;
			pictureOrientation = displayOrientation;
		}
		camera.setDisplayOrientation(displayOrientation);
	}
	
	/**
	 * A code is applied only if the device lists that mode; otherwise the parameters keep their
	 * current mode. The parameters are then pushed to the camera. Any exception, including a null
	 * mode list on devices without flash, is dropped and leaves the camera unchanged.
	 */
	public final void setFlashMode(Camera camera, Camera.Parameters parameters, int flashMode) {
		List<String> flashModes = parameters.getSupportedFlashModes();
		try {
			switch (flashMode) {
				case 0:
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					}
					break;
				case 1:
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					}
					break;
				case 2:
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					break;
				case 3:
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					}
					break;
				case 4:
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
					}
					break;
				default:
					break;
			}
			camera.setParameters(parameters);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Compares sizes by pixel count; on a tie the earlier size wins, and an empty list returns
	 * null.
	 */
	public final Camera.Size findLargestSize(List<Camera.Size> sizes) {
		Camera.Size largestSize = null;
		double maxPixels = 0;

		for (Camera.Size size : sizes) {
			int currentWidth = size.width;
			int currentHeight = size.height;

			double currentPixels = currentWidth * currentHeight;

			if (currentPixels > maxPixels) {
				largestSize = size;
				maxPixels = currentPixels;
			}
		}
		return largestSize;
	}

	/**
	 * If the largest picture is under 1,000,000 pixels, the largest preview and the largest
	 * picture are used as they are. Otherwise a preview of at least 800*864 = 691,200 pixels is
	 * matched to that picture's height/width ratio: the first exact match in list order wins, and
	 * failing that the largest within 0.1. Example: picture 4000x3000 (0.75) with preview
	 * 1440x1080 (0.75, 1,555,200 pixels) picks 1440x1080.
	 */
	public final void chooseSizes(List<Camera.Size> previewSizes, List<Camera.Size> pictureSizes) {
		Camera.Size largestPictureSize = findLargestSize(pictureSizes);
		int largestPictureSize2 = largestPictureSize.width * largestPictureSize.height;
		if (largestPictureSize2 < 1000 * 1000) {
			Camera.Size largestPreviewSize = findLargestSize(previewSizes);
			previewWidth = largestPreviewSize.width;
			previewHeight = largestPreviewSize.height;
			Camera.Size pictureSize = findLargestSize(pictureSizes);
			pictureWidth = pictureSize.width;
			pictureHeight = pictureSize.height;
			return;
		}
		// preview size with exactly the picture's aspect ratio
		Camera.Size largestSize = null;
		// biggest preview size with a close aspect ratio
		Camera.Size secondLargestSize = null;
		Camera.Size defaultCameraResolution = largestPictureSize;

		float defaultResolutionAspectRatio = defaultCameraResolution.height * 1.0f / defaultCameraResolution.width;

		for (Camera.Size size : previewSizes) {
			int supportedPreviewResolutionSize = size.height * size.width;

			float supportedPreviewResolutionAspectRatio = size.height * 1.0f / size.width;

			// Exact float equality; ratios that differ only by rounding fall through to the 0.1
			// tolerance check below.
			if (supportedPreviewResolutionAspectRatio == defaultResolutionAspectRatio
					&& supportedPreviewResolutionSize >= 800 * 864) {
				largestSize = size;
				break;
			}
			double ALLOWED_RATIO_MISMATCH = 0.1;
			if (Math.abs(supportedPreviewResolutionAspectRatio - defaultResolutionAspectRatio) <= ALLOWED_RATIO_MISMATCH && supportedPreviewResolutionSize >= 800 * 864) {
				if (secondLargestSize == null || supportedPreviewResolutionSize > secondLargestSize.height * secondLargestSize.width) {
					secondLargestSize = size;
				}
			}
		}

		if (largestSize != null) { 
			pictureWidth = defaultCameraResolution.width;
			pictureHeight = defaultCameraResolution.height;
			previewWidth = largestSize.width;
			previewHeight = largestSize.height;
			return;
		}

		if (secondLargestSize != null) {
			pictureWidth = defaultCameraResolution.width;
			pictureHeight = defaultCameraResolution.height;
			previewWidth = secondLargestSize.width;
			previewHeight = secondLargestSize.height;
			return;
		}

		// With no fitting preview, the largest picture size is removed from the caller's list,
		// which is changed in place, and the search repeats. Each round drops one size, until a
		// match is found or the largest remaining size falls under one million pixels.
		pictureSizes.remove(defaultCameraResolution);
		chooseSizes(previewSizes, pictureSizes);
	}

	/**
	 * Runs once the permission is granted. It finds the surface view, registers the surface
	 * callback, opens the camera if none is open and starts the preview at once; surfaceCreated
	 * later runs startPreview2 again.
	 */
	private static class PreviewSetupRunnable implements Runnable {

		private final CameraActivity cameraActivity;

		private PreviewSetupRunnable(CameraActivity cameraActivity) {
			this.cameraActivity = cameraActivity;
		}

		@Override
		public void run() {
			cameraActivity.surfaceView = (SurfaceView) cameraActivity.findViewById(R.id.surfaceView);
			cameraActivity.surfaceHolder = cameraActivity.surfaceView.getHolder();
			cameraActivity.surfaceHolder.addCallback(new SurfaceCallbackImpl(this));

			if (cameraActivity.camera == null) {
				cameraActivity.camera = Camera.open(cameraActivity.cameraId);
			}
			
			cameraActivity.startPreview2();
		}

	}

	/**
	 * Owns the autofocus callback, which is created in surfaceCreated. surfaceChanged schedules
	 * the first focus attempt 3000 ms later on recordImage's handler. Exceptions in created or
	 * changed close the screen, and destroying the surface releases the camera.
	 */
	private static class SurfaceCallbackImpl implements SurfaceHolder.Callback {

		private final PreviewSetupRunnable previewSetup;
		private Camera.AutoFocusCallback mAutoFocusCB;

		public SurfaceCallbackImpl(PreviewSetupRunnable previewSetup) {
			this.previewSetup = previewSetup;
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try {
				if (previewSetup.cameraActivity.camera == null) {
					previewSetup.cameraActivity.camera = Camera.open(previewSetup.cameraActivity.cameraId);
				}
				mAutoFocusCB = new AutoFocusListener(this);
				previewSetup.cameraActivity.startPreview2();
			} catch (Exception e) {
				previewSetup.cameraActivity.onBackPressed();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			try {
				if (previewSetup.cameraActivity.camera != null) {
					previewSetup.cameraActivity.recordImage.postDelayed(new AutoFocusRetryRunnable(this), 3000);
				}
			} catch (Exception e) {
				previewSetup.cameraActivity.onBackPressed();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			previewSetup.cameraActivity.releaseCamera();
		}

	}

	/**
	 * Retry step for a failed focus. It reuses the surface callback's current listener, and skips
	 * the retry once the camera has been released.
	 */
	private static class AutoFocusDelayRunnable implements Runnable {

		private final AutoFocusListener autoFocusListener;

		public AutoFocusDelayRunnable (AutoFocusListener autoFocusListener) {
			this.autoFocusListener = autoFocusListener;
		}

		@Override
		public void run() {
			if (autoFocusListener.surfaceCallback.previewSetup.cameraActivity.camera != null) {
				try {
					autoFocusListener.surfaceCallback.previewSetup.cameraActivity.camera.autoFocus(autoFocusListener.surfaceCallback.mAutoFocusCB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * First focus attempt after a surface change. It needs both a listener from surfaceCreated and
	 * an open camera.
	 */
	private static class AutoFocusRetryRunnable implements Runnable {

		private final SurfaceCallbackImpl surfaceCallback;

		public AutoFocusRetryRunnable(SurfaceCallbackImpl surfaceCallback) {
			this.surfaceCallback = surfaceCallback;
		}

		@Override
		public void run() {
			if (surfaceCallback.mAutoFocusCB != null && surfaceCallback.previewSetup.cameraActivity.camera != null) {
				try {
					surfaceCallback.previewSetup.cameraActivity.camera.autoFocus(surfaceCallback.mAutoFocusCB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Only finishes; a result is returned only if the keep action set RESULT_OK beforehand.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
