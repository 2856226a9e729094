/*
 * Shows the chosen category's images in a horizontal strip above a zoomable view. Its menu offers
 * share, save, wallpaper, rating, re-download, license, exit and upload. onCreate binds the
 * adapter to arrayList and starts LoadImageFromSdcard to fill it. The static currentBitmap and
 * selectedPOS track the image on screen, and the menu actions read them. Upload runs as a chain:
 * the menu checks the network, a dialog picks gallery or camera, onActivityResult gets the file,
 * and ImageUploadThread decodes it for the inherited createBitmapForUpload.
 */
package com.zalvevia.diygallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RadioButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalvevia.diygallery.AppConnectivityManager.ConnectivityManagers;
import com.zalvevia.diygallery.AppImageLazyLoader.Utils;
import com.zalvevia.diygallery.AppImageSaveManager.AppImageSave;
import com.zalvevia.diygallery.AppRatingManager.AppRating;
import com.zalvevia.diygallery.AppSetWallPapaerManager.AppWallPapaerManager;
import com.zalvevia.diygallery.GalleryAdapter.GalleryImageAdapter;
import com.zalvevia.diygallery.sdcardimageload.LoadImageFromSdcard;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.soneyu.customview.CustomScrollView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends ActivityDIY {

	/**
	 * Fling limits in pixels and pixels per second. A vertical drift over 250 rejects the fling; a
	 * horizontal travel over 120 at a speed over 200 counts as a swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public static String ImageDownloadBaseUrl = "http://app.gallery.example/diy/ver2/arts_crafts/normal/";
	public static String PATH_SEPARATOR = "/arts_crafts/gallery/";
	public static String selectedCategoryBase = "http://app.gallery.example/diy/ver2/arts_crafts/";

	/**
	 * Shared across instances; null means no image is shown, and share, save and wallpaper refuse
	 * to run.
	 */
	public static Bitmap currentBitmap = null;
	/**
	 * Index of the shown strip item, where -1 means none. It also names the saved file.
	 */
	public static int selectedPOS = -1;
	public static boolean loadsdcard = true;

	private ZoomableImageView pictureZoomableImageView;
	private int pos = 0;
	private AppImageSave imageSaveManager;
	private GestureDetector gestureDetector;

	private Gallery pictureGallery;

	private ArrayList<ImageItemInfo> arrayList;
	private Context context;
	private GalleryImageAdapter adapter;
	private CustomScrollView scrollView;

	public static final int REQUEST_QUIT = 4;
	/**
	 * Request codes matched in onActivityResult: 1 for the gallery picker, 3 for the camera.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	static final int REQUEST_TAKE_PHOTO = 3;
	/**
	 * Set by createImageFile before the camera starts and kept across recreation through
	 * onSaveInstanceState.
	 */
	String mCurrentPhotoPath;
	static int option_selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the first upload has no earlier bitmap to recycle.
		this.bitmapToUpload = null;
		// The camera's output path outlives a recreation while the camera app is open.
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

		String appName = getResources().getString(R.string.app_name);
		// Reads the title from CategoryHolder.CATEGORY_INDEX, producing "App - Category".
		String categoryName = getCategoryName();

		getSupportActionBar().setTitle(appName + " - " + categoryName);

		// Set before setContentView so the layout is built for a full-screen window.
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		context = this;
		currentBitmap = null;
		// The same list object goes to both the adapter and the loader, which fills it in place.
		arrayList = new ArrayList<ImageItemInfo>();

		gestureDetector = new GestureDetector(new MyGestureDetector());
		imageSaveManager = new AppImageSave();
		pictureZoomableImageView = (ZoomableImageView) findViewById(R.id.picture);
		pictureGallery = (Gallery) findViewById(R.id.imageGallery);

		adapter = new GalleryImageAdapter(context, arrayList);

		new LoadImageFromSdcard(context, adapter, arrayList, pictureGallery,
				pictureZoomableImageView).execute();

		// Mobile rating by user
		new AppRating().setRateAlert(context);

		AdView mAdView = (AdView) findViewById(R.id.adViewGoogle);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		try {
			// A failure here is only logged; the screen still opens.
			imageSaveManager.createBaseDirectory();
		} catch (Exception ex) {
			Log.i("Directory creation error", "Directory creation Fail");
			ex.printStackTrace();
		}

		// Any touch except ACTION_UP locks the outer scroll view so drags and pinches reach the
		// image, and ACTION_UP unlocks it. scrollView is assigned at the end of onCreate, before
		// any touch can arrive.
		pictureZoomableImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mbp", "Action = " + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.setEnableScrolling(true);
				} else {
					scrollView.setEnableScrolling(false);
				}

				return gestureDetector.onTouchEvent(event);
			}
		});

		scrollView = (CustomScrollView) findViewById(R.id.scrollview);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait locks the outer scroll view; landscape frees it so the taller content can
		// scroll.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			scrollView.setEnableScrolling(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollView.setEnableScrolling(true);
		}

	};

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("su", "on single tap up");
			// Tap release unlocks the outer scroll, matching the lock set in onDown.
			scrollView.setEnableScrolling(true);
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			MainActivity.this.scrollView.setEnableScrolling(false);
			Log.i("su", "on single tap down");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Example: a fling from x=400 to x=250 (150 past 120) at velocityX -500 calls
				// showNextScreen, while a vertical drift of 300 aborts. The method always returns
				// false and ignores exceptions.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					showNextScreen();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					showPrevScreen();
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.
	 * actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean flag = true;

		switch (item.getItemId()) {
		case R.id.menu_share:
			// Share, save and wallpaper each show the same no-image message when currentBitmap is
			// null.
			if (MainActivity.currentBitmap == null) {
				String tag = context.getResources().getString(
						R.string.confirm_window_title_no_image_selected);

				String message = context.getResources().getString(
						R.string.confirm_window_message_no_image_selected);
				ShareConstants.showMessage(context, tag, message);
			} else
				shareImage();
			break;

		case R.id.menu_save:
			if (MainActivity.currentBitmap == null) {

				String tag = context.getResources().getString(
						R.string.confirm_window_title_no_image_selected);

				String message = context.getResources().getString(
						R.string.confirm_window_message_no_image_selected);
				ShareConstants.showMessage(context, tag, message);
			} else

				saveImage();
			break;

		case R.id.menu_wallpaper:
			if (MainActivity.currentBitmap == null) {

				String tag = context.getResources().getString(
						R.string.confirm_window_title_no_image_selected);

				String message = context.getResources().getString(
						R.string.confirm_window_message_no_image_selected);
				ShareConstants.showMessage(context, tag, message);
			} else {
				// The display size is passed as the wallpaper's target size.
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				new AppWallPapaerManager().saveAsWallpaper(context,
						currentBitmap, width, height);

			}
			break;
		case R.id.menu_rate:
			AppRating appRating = new AppRating();
			appRating.goToMarket(context);
			break;
		case R.id.menu_upload_image:
			ConnectivityManagers connectivityManagers = new ConnectivityManagers(
					context);
			// Upload needs a network connection; without one only a toast is shown.
			if (connectivityManagers.GetNetworkInformation()) {
				showSelectUploadDialog();
			} else {
				Utils.showMessage(this, R.string.toast_message_no_internet);
			}
			break;
		case R.id.menu_redownload_image:
			ConnectivityManagers connManager = new ConnectivityManagers(context);
			if (connManager.GetNetworkInformation()) {
				// The bounds check skips the item when nothing valid is selected. Otherwise the
				// item goes back to the adapter at the same position with downloadOK cleared.
				if (selectedPOS > -1 && selectedPOS < adapter.getCount()) {
					ImageItemInfo info = (ImageItemInfo) adapter
							.getItem(selectedPOS);
					info.downloadOK = false;
					adapter.setItem(info, selectedPOS);
				}
			} else {
				Utils.showMessage(this, R.string.toast_message_no_internet);
			}
			break;
			
		case R.id.menu_license_terms:
			Dialog dialog = new Dialog(this);
			dialog.setTitle(R.string.menu_license);
			dialog.setContentView(R.layout.license_layout);
			dialog.show();
			break;
		case R.id.menu_exit:
			// Sets the shared quit flag before closing, so MainMenuActivity can read it.
			MainMenuActivity.QUIT = true;
			finish();
			break;

		default:
			// Other items go to ActivityDIY, which handles the privacy-policy entry.
			flag = super.onOptionsItemSelected(item);
			break;

		}
		return flag;

	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent data) {
		// The returned URI is turned into a file path. A null path is ignored, and a file that
		// Utils does not count as an image gets a warning and returns before super is called.
		if (aRequestCode == REQUEST_PICK_IMAGE && aResultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String picturePath = ImageFilePath.getPath(getApplicationContext(),
					selectedImage);
			if (picturePath != null) {
				File file = new File(picturePath);
				if (!Utils.isImage(file)) {
					Utils.showMessage(this, R.string.warning_not_image);
					return;
				}
				new ImageUploadThread(file, this).start();
			}
		} else if (aRequestCode == MainActivity.REQUEST_TAKE_PHOTO
				&& aResultCode == RESULT_OK) {
			// Relies on mCurrentPhotoPath set by createImageFile before the camera was launched, or
			// restored in onCreate.
			File file = new File(this.mCurrentPhotoPath);
			// The camera wrote its output to mCurrentPhotoPath, so that file is decoded and
			// uploaded.
			new ImageUploadThread(file, this).start();

		}

		super.onActivityResult(aRequestCode, aResultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path if the activity is destroyed while the camera app is open.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}


	private void showSelectUploadDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.upload_dialog_title);
		dialog.setContentView(R.layout.dialog_select_upload);
		final RadioButton radioSDcard = dialog
				.findViewById(R.id.rbUploadFromSD);
		final RadioButton radioCamera = dialog
				.findViewById(R.id.rbUploadTakePhoto);

		// Gallery is selected by default. Without a camera feature the camera option is disabled,
		// and the click handler checks isEnabled as well.
		radioSDcard.setChecked(true);
		radioCamera.setChecked(false);

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			radioCamera.setEnabled(false);
		}
		Button confirmUpload = dialog.findViewById(R.id.confirmUpload);
		confirmUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first; if neither option is checked, nothing starts.
				dialog.dismiss();
				if (radioSDcard.isChecked()) {
					pickImageFromSDCard();
				} else if (radioCamera.isChecked() && radioCamera.isEnabled()) {
					dispatchTakePictureIntent();
				}
			}
		});

		dialog.show();
	}

	private void pickImageFromSDCard() {
		Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhoto.setType("image/*");
		startActivityForResult(pickPhoto, REQUEST_PICK_IMAGE);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// On IOException photoFile stays null and the camera is not launched.
				photoFile = createImageFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// EXTRA_OUTPUT makes the camera write the full image to this file, so
				// onActivityResult reads the file rather than the returned intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name is "JPEG_", then the time as yyyyMMdd_HHmmss, then "_".
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The camera writes to this exact name, not to the temp file below, which is created with
		// a random suffix and deleted again.
		File image = new File(storageDir, imageFileName + ".jpg");
		File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		).delete();

		// onActivityResult reads this path for REQUEST_TAKE_PHOTO.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void saveImage() {
		try {
			// The file is named after the strip position, for example "5.jpg" for position 5. The
			// scan makes it visible to media apps. Any failure shows the exception's message.
			File f = imageSaveManager.Save_to_SD(currentBitmap, selectedPOS
					+ ".jpg");
			MediaScannerConnection.scanFile(this,
					new String[] { f.getAbsolutePath() }, null, null);
			String message = context.getResources().getString(R.string.download);
			String tag = context.getResources().getString(R.string.confirm_window_title_success);
			ShareConstants.showMessage(context, tag, message);
		} catch (Exception e) {
			String tag = context.getResources().getString(R.string.confirm_window_title_fail);
			ShareConstants.showMessage(context, tag, e.getMessage());
		}

	}

	private void shareImage() {

		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// Each share writes the bitmap to the same "tempShare.png" and passes its file URI to
			// a chooser.
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(imageSaveManager.Save_to_SD(currentBitmap,
							"tempShare.png")));
			String message = context.getResources().getString(R.string.title_chooser);
			startActivity(Intent.createChooser(shareIntent, message));
		} catch (Exception e) {
			String tag = context.getResources().getString(R.string.confirm_window_title_fail);
			ShareConstants.showMessage(context, tag, e.getMessage());
		}

	}

	private void showNextScreen() {
		// With no selection (-1) next goes to 1; from 3 it goes to 4.
		pos = Math.max(selectedPOS, 0) + 1;
		showImageAtPos();
	}

	private void showPrevScreen() {
		// From position 1 this gives 0, which showImageAtPos rejects, so the first real image is
		// 1.
		pos = selectedPOS - 1;
		showImageAtPos();
	}

	private void showImageAtPos() {

		try {
			// The strip's first and last cells load more images, so a swipe stops at the images
			// next to them; an image is shown as a click on it in the strip shows it.
			if (pos > 0 && pos < adapter.getCount() - 1) {
				// Resets zoom before switching. With 10 items only positions 1 to 8 pass the range
				// check.
				pictureZoomableImageView.setDefaultScale(1);
				pictureGallery.setSelection(pos);
				pictureGallery.performItemClick(pictureGallery.getSelectedView(), pos, pos);
			}
		} catch (Exception ste) {
			// Any failure clears currentBitmap, so the menu actions then report that no image is
			// selected.
			currentBitmap = null;
		}
	}

	private String getCategoryName() {
		// The order must match CATEGORY_INDEX values 0 to 6; any other index throws
		// ArrayIndexOutOfBoundsException.
		int[] resIDs = new int[]{R.string.title_category_menu_arts_crafts, 
				   R.string.title_category_menu_food,
				   R.string.title_category_menu_gardening_outdoor, 
				   R.string.title_category_menu_fashion,
				   R.string.title_category_menu_lifehacks, 
				   R.string.title_category_menu_decor,
				   R.string.title_category_menu_health_beauty};
		return getResources().getString(resIDs[CategoryHolder.CATEGORY_INDEX]);
	}
}
