/*
 * Shows a photo passed in through the intent, lets the user apply image filters to it, and saves
 * or shares what the view shows. onCreate reads the int extra "id" and picks a loader. Both
 * loaders send the "image" Uri through convertBitmap, which resolves it to a file, decodes it,
 * scales it to the screen width and rotates it by its EXIF tag. The result becomes src.
 * buttonClicked runs an ImageFilters effect on src on a worker thread and then displays the
 * result, bmp, on the UI thread. The save and share buttons both capture the ImageView's rendering
 * rather than bmp. onCreate also shows a rating dialog, an interstitial ad and a banner ad.
 */
package com.minemex.photobeautyeffects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.minemex.photobeautyeffects.ads.ConnectionDetector;
import com.minemex.photobeautyeffects.ads.SavePreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * bmp is written by filter worker threads and read back inside runOnUiThread, so the two threads
 * share it. src is only read by the filters.
 */
public class filter extends Activity{
	Bitmap bmp;
	ImageFilters imgFilter = new ImageFilters();
	ImageView im,save, share;
	SavePreference mPreference;
	/**
	 * The file chosen by the last saveBitmap call; it is reassigned on every save.
	 */
	File image = null;
	/**
	 * fromCamera is false after getData and true after getpic. isOutSide selects the file-URI
	 * branch in convertBitmap.
	 */
	private boolean isOutSide,fromCamera;
	ProgressDialog pd;
//ads
	ConnectionDetector detect_connection;
	Dialog raterequest;
	int id;
	HorizontalScrollView hr1;
	private ProgressDialog csprogress;
/**
 * The scaled and rotated photo; it stays null when no photo was loaded. Every filter reads from
 * it, so effects do not stack on earlier results.
 */
private Bitmap src;

/** Called when the activity is first created. */
@Override
protected void onCreate(Bundle savedInstanceState) {
// Window features must be requested before content is added, which is why this comes before
// super.onCreate and setContentView.
requestWindowFeature(Window.FEATURE_NO_TITLE);
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
super.onCreate(savedInstanceState);
setContentView(R.layout.two);
mPreference= new SavePreference(filter.this);
detect_connection= new ConnectionDetector(filter.this);

// The rating dialog appears only when a connection is detected and the stored preference still
// allows the request.
if (detect_connection.isConnectingToInternet()
		&& mPreference.getRatingRequest()) {
	raterequest = new Dialog(filter.this);
	raterequest.getWindow().setBackgroundDrawableResource(
			android.R.color.transparent);
	raterequest.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	raterequest.setContentView(R.layout.alert);
	ImageView rate = raterequest
			.findViewById(R.id.imageView2);
	ImageView cancel = raterequest
			.findViewById(R.id.imageView3);
	rate.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ "com.example.app"));
			startActivity(browserIntent);
			// Only the rate button clears the preference; cancel just dismisses, so the dialog
			// comes back on the next launch while online.
			mPreference.SaveRatingRequest(false);
			raterequest.dismiss();

		}
	});
	cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		raterequest.dismiss();

		}
	});
	// With cancelable off, the back key cannot close the dialog; only the two images can.
	raterequest.setCancelable(false);
	raterequest.show();
}


	// The interstitial shows itself from onAdLoaded as soon as loading finishes; a failed load
	// shows nothing.
	final InterstitialAd mInterstitial = new InterstitialAd(
			filter.this);
	mInterstitial
			.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	mInterstitial.setAdListener(new AdListener() {
		public void onAdLoaded() {
			super.onAdLoaded();
			if (mInterstitial.isLoaded()) {
				mInterstitial.show();
			}
		}

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);

		}
	});

	AdRequest adRequestInterstitial = new AdRequest.Builder()
			.build();
	mInterstitial.loadAd(adRequestInterstitial);


	AdView adView = this.findViewById(R.id.adView);
	AdRequest adRequest = new AdRequest.Builder().build();
	
	adView.loadAd(adRequest);


// The progress dialog is shown before each filter starts and dismissed by that filter's UI-thread
// callback. It cannot be cancelled, so it stays up until the filter finishes.
pd = new ProgressDialog(this);
pd.setMessage("Applying Effect");
pd.setCancelable(false);
im = findViewById(R.id.imageView1);

save=findViewById(R.id.imageView3);

share=findViewById(R.id.imageView2);

hr1 = findViewById(R.id.horizontalScrollView1);

// getInt returns 0 when "id" is missing, and then neither loader runs. src stays null, and
// buttonClicked returns after requesting its ad.
id=getIntent().getExtras().getInt("id");

if (id == 1) {
getData();
	} else if (id == 2) {

getpic();
}
save.setOnClickListener(new OnClickListener() {

@Override
public void onClick(View v) {
// Saves the view's drawing cache, so the file has the ImageView's on-screen size, not the size of
// bmp.
Bitmap bitmap = takeScreenshot();
saveBitmap(bitmap);

	}
});

share.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		 ImageView content = findViewById(R.id.imageView1);
         content.setDrawingCacheEnabled(true);

                       content.buildDrawingCache(true);

                       // The shared image takes the view's laid-out width and height in pixels.
                       int w = content.getWidth();
       int h = content.getHeight();
       Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
       Canvas c = new Canvas(bm);
              content.draw(c);

              File shareFile;
              File baseDir = Environment.getExternalStorageDirectory();
              // When external storage is not writable, no file is written and no share intent is
              // sent.
              if (baseDir.canWrite()) {
              File folder = new File(baseDir, "Photo effects");
              folder.mkdirs();
               shareFile = new File(folder, "share.png");
              // The same share.png is reused, so each share replaces the previous one.
              if(shareFile.exists()){
            	  shareFile.delete();
              }
              
            try {
                     shareFile.createNewFile();
                     FileOutputStream fos = new FileOutputStream(
                              shareFile);
                     
                     bm.compress(CompressFormat.PNG, 100, fos);
                     fos.close();

                     // The chooser starts only after the PNG has been fully written and the stream
                     // closed.
                     Intent i = new Intent(Intent.ACTION_SEND);
              i.setType("image/*");
              i.putExtra(Intent.EXTRA_STREAM,
                               Uri.fromFile(shareFile));
              startActivity(Intent.createChooser(i, "Share Image!"));

            } catch (IOException e) {
                     e.printStackTrace();
            }
              }
         
              content.setDrawingCacheEnabled(false);    
              content.setBackgroundColor(Color.TRANSPARENT);
               }
});



}
/**
 * Returns null when the file cannot be opened or decoded. Otherwise it returns the photo scaled to
 * the screen width and then rotated upright by its EXIF orientation.
 */
public Bitmap convertBitmap(Uri selectedImageUri) {
Bitmap bitmap = null;
Options bfOptions = new Options();
bfOptions.inDither = false; // Disable Dithering mode
bfOptions.inPurgeable = true; // Tell to gc that whether it needs free memory
								// , the Bitmap can be cleared
bfOptions.inInputShareable = true; // Which kind of reference will be used to
									// recover the Bitmap data after being
									// clear, when it will be used in the
									// future
File imageFile = null;

// In the isOutSide branch the Uri string is parsed as a file URI and both flags are cleared.
// Otherwise the path comes from the content resolver.
if (isOutSide) {

	try {
		imageFile = new File(new URI(selectedImageUri.toString()));
	} catch (URISyntaxException e) {
		e.printStackTrace();
	}
	isOutSide = false;
	fromCamera = false;
} else {
	imageFile = new File(getRealPathFromURI(selectedImageUri));
}

// If opening fails, fs stays null, the decode is skipped and bitmap remains null.
FileInputStream fs = null;

try {
	fs = new FileInputStream(imageFile);
} catch (FileNotFoundException e) {
	e.printStackTrace();
}
try {
	if (fs != null)
		bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
				bfOptions);
} catch (IOException e) {
	e.printStackTrace();
} finally {
	if (fs != null) {
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
// A photo that cannot be read loads nothing.
if (bitmap == null)
	return null;
ExifInterface exif = null;
try {
	exif = new ExifInterface(imageFile.getCanonicalPath());
} catch (IOException e) {
	e.printStackTrace();
}

// A photo whose EXIF cannot be read is treated as normally oriented.
int exifOrientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		ExifInterface.ORIENTATION_NORMAL);

int rotate = 0;
// Only the three pure rotations are mapped. Mirrored or transposed tags leave rotate at 0.
switch (exifOrientation) {
case ExifInterface.ORIENTATION_ROTATE_90:
	rotate = 90;
	break;
case ExifInterface.ORIENTATION_ROTATE_180:
	rotate = 180;
	break;
case ExifInterface.ORIENTATION_ROTATE_270:
	rotate = 270;
	break;

}
// rotate value is now in degrees.
bitmap = getResizedBitmap(bitmap, getWindowManager().getDefaultDisplay()
		.getWidth() / 2, getWindowManager().getDefaultDisplay().getWidth());

// Rotation happens after scaling. A 1080x810 image turned 90 degrees becomes 810x1080, so its
// height then matches the screen width.
if (rotate != 0) {
	int w = bitmap.getWidth();
	int h = bitmap.getHeight();
	Matrix mtx = new Matrix();
	mtx.preRotate(rotate);
	bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
	// The copy yields a mutable ARGB_8888 bitmap.
	bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

}

return bitmap;
}

/**
 * Reads the DATA column of the first row. When the resolver returns no cursor, no row or no DATA
 * value, the Uri's own path is used instead.
 */
private String getRealPathFromURI(Uri contentURI) {

String result;
// A null projection returns all columns, so the DATA column can be looked up by name.
Cursor cursor = getContentResolver().query(contentURI, null, null, null,
		null);
if (cursor == null) {

	result = contentURI.getPath();
} else {
	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	result = cursor.moveToFirst() && idx >= 0 && !cursor.isNull(idx) ? cursor.getString(idx) : contentURI.getPath();
	cursor.close();

}
return result;

}

/**
 * Loader for id 1. It reads the "image" Uri extra, displays the decoded photo and stores it as
 * src, which may be null.
 */
private void getData() {

fromCamera = false;

Uri selectedImageUri = getIntent().getParcelableExtra("image");
Bitmap	bm = convertBitmap(selectedImageUri);
im.setImageBitmap(bm);
ByteArrayOutputStream stream = new ByteArrayOutputStream();
if (bm != null)
	bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
src = bm;

}

/**
 * Loader for id 2. If decoding runs out of memory, the error is swallowed, src is left unchanged
 * and the view shows nothing new.
 */
@SuppressLint("NewApi")
private void getpic() {
try {

	fromCamera = true;

	
		Uri picUri = getIntent().getParcelableExtra("image");
	 
	Bitmap bm = convertBitmap(picUri);
	im.setImageBitmap(bm);
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	if (bm != null)
		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	src = bm;
	
} catch (OutOfMemoryError e) {

}

}

/**
 * Keeps the aspect ratio: the larger target is used as is and the other side is recomputed with
 * integer division. For example, targets height 800 and width 600 with a 4000x3000 photo give a
 * width of 800*4000/3000 = 1066.
 */
public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
int width = bm.getWidth();
int height = bm.getHeight();

Bitmap resizedBitmap;
if (newWidth > newHeight) {
	newHeight = newWidth * height / width;
	resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight,
			true);
} else {
	newWidth = newHeight * width / height;
	resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight,
			true);
}
return resizedBitmap;
}

/**
 * Every click first requests a new interstitial and then dispatches on the clicked view's id. Each
 * known id shows pd, runs one filter on a new thread, shows bmp on the UI thread and dismisses pd.
 * An unknown id does nothing after the ad request.
 */
public void buttonClicked(View v){
	
	

	final InterstitialAd mInterstitial = new InterstitialAd(
			filter.this);
	mInterstitial
			.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	mInterstitial.setAdListener(new AdListener() {
		public void onAdLoaded() {
			super.onAdLoaded();
			if (mInterstitial.isLoaded()) {
				mInterstitial.show();
			}
		}

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);

		}
	});

	AdRequest adRequestInterstitial = new AdRequest.Builder()
			.build();
	mInterstitial.loadAd(adRequestInterstitial);
	
	
	
	
// With no photo loaded (none given, unreadable, or out of memory) there is nothing to apply.
if (src == null)
	return;
// One stream per click, captured by whichever worker thread the switch starts.
ByteArrayOutputStream stream = new ByteArrayOutputStream();
switch (v.getId())
{
case R.id.sketch :
pd.show();
	
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			// The same bitmap is passed as both blend inputs.
			bmp = imgFilter.ColorDodgeBlend(src,src);

			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			runOnUiThread(new Runnable() {
				public void run() {
					im.setImageBitmap(bmp);
					pd.dismiss();
				}
			});
			
			
		}
	}).start();
break;
case R.id.contrast :
	
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyContrastEffect(src, 30);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			runOnUiThread(new Runnable() {
				public void run() {
					im.setImageBitmap(bmp);
					pd.dismiss();
				}
			});
			
			
		}
	}).start();

break;
case R.id.emboss :

	pd.show();
new Thread(new Runnable() {
	
	@Override
	public void run() {
		bmp = imgFilter.applyEmbossEffect(src);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		 runOnUiThread(new Runnable() {
				public void run() {im.setImageBitmap(bmp);
					
					pd.dismiss();}});
		
			}
}).start();
break;
case R.id.mean:
	
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyMeanRemovalEffect(src);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();

break;
case R.id.invert :

	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyInvertEffect(src);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();

break;
case R.id.sepia :
	
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applySepiaToningEffect(src, 10, 1.8, 0,1.8);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();

break;

case R.id.tint: 
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyTintEffect(src, 50);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();

break;

case R.id.saturation :

	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applySaturationFilter(src, 5);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;


case R.id.warm :
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyShadingFilter(src, Color.parseColor("#FFFFCC"));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;
case R.id.gamma :

	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyGammaEffect(src, 1.8, 1.8, 1.8);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;
case R.id.rg :
	pd.show();
new Thread(new Runnable() {
	
	@Override
	public void run() {
		// As with the sketch case, src is passed as both inputs.
		bmp =imgFilter.ColorDodgeRG(src,src);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		runOnUiThread(new Runnable() {
			public void run() {
				im.setImageBitmap(bmp);
				pd.dismiss();
			}
		});
		
		
	}
}).start();
break;

case R.id.hue :
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyHueFilter(src, 2);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;

case R.id.sharpness :
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.sharpenImage(src, 18);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			runOnUiThread(new Runnable() {
				public void run() {
					im.setImageBitmap(bmp);
					pd.dismiss();
				}
			});
			
			
		}
	}).start();
break;

case R.id.smooth :
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applySmoothEffect(src,5);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;
case R.id.blur :
	pd.show();
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			bmp = imgFilter.applyGaussianBlurEffect(src);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			 runOnUiThread(new Runnable() {
					public void run() {
						im.setImageBitmap(bmp);
						pd.dismiss();}});
			
			
		}
	}).start();
break;

}
}



/**
 * Returns the view's cached rendering. That bitmap belongs to the cache, so it must be used before
 * the cache is disabled.
 */
public Bitmap takeScreenshot() {
im.setDrawingCacheEnabled(true);
return im.getDrawingCache();
}


/**
 * Writes the bitmap as a numbered PNG in the "Photo effects" folder and registers it with
 * MediaStore.
 */
public void saveBitmap(Bitmap bitmap) {

File baseDir = Environment.getExternalStorageDirectory();
// When external storage is not writable, nothing is written.
if (baseDir.canWrite()) {
File folder = new File(baseDir, "Photo effects");
folder.mkdirs();

// Pick the first file name that is not taken yet

for (int i = 1; i < Integer.MAX_VALUE; i++) {
	// Tries pic1.png, pic2.png and so on. If pic1 and pic2 exist, pic3.png is created. The
	// MediaStore entry and the toast happen before any pixels are written.
	image = new File(folder, "pic" + i + ".png");
	if (!image.exists()) {
			
		try {
			image.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 ContentValues values = new ContentValues();   
	    values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	   getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    
	   Toast.makeText(getApplicationContext(), "image saved", Toast.LENGTH_LONG).show();
		break;
	}
}
// The PNG data goes into the file picked by the loop. Failures are only logged, so the toast may
// already have shown for an empty file.
FileOutputStream fos = null;
try {
fos = new FileOutputStream(image);
bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
fos.flush();
fos.close();
} catch (FileNotFoundException e) {
Log.e("GREC", e.getMessage(), e);
} catch (IOException e) {
Log.e("GREC", e.getMessage(), e);
}
}

// The cache is turned off only after compress finishes, because the bitmap from takeScreenshot is
// backed by that cache.
im.setDrawingCacheEnabled(false);
}
}
