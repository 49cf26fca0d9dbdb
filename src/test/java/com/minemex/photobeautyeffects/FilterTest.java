/*
 * Drives the filter activity through Start's helpers under Robolectric: each test writes a JPEG
 * into a temporary folder, starts the activity on it, taps views by id name and then checks the
 * preview bitmap, the files under the faked external storage, the last toast and the intents
 * started. started() gives a photo opened with id 1 and the rating prompt closed, and three tests
 * begin from it.
 */
package com.minemex.photobeautyeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What filter does, started as its host starts it. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	/**
	 * View id names that Start.tap looks up, one per effect; each must be an id in the app's
	 * resources, or no view is found to click.
	 */
	private static final String[] EFFECTS = { "sketch", "contrast", "emboss", "mean", "invert", "sepia", "tint",
			"saturation", "warm", "gamma", "rg", "hue", "sharpness", "smooth", "blur" };

	/**
	 * A fresh folder per test holds the photos and, through started(), the external storage, so
	 * saved files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 640x480 JPEG of varied colours with that EXIF orientation. */
	private File photo(int orientation) throws Exception {
		int[] pixels = new int[640 * 480];
		for (int k = 0; k < pixels.length; k++) {
			// Red follows the column, green the row and blue the pixel index, so the picture holds
			// many colours and each effect has pixels to change.
			pixels[k] = Color.rgb(k % 640 * 7 % 256, k / 640 * 13 % 256, k * 31 % 251);
		}
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation goes into the EXIF after the JPEG is written, so the pixels stay
		// unturned and only the tag says how to turn them.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private static Bitmap preview(filter a) {
		// The cast needs a BitmapDrawable, and a null drawable would throw here, so the case of no
		// image at all is checked through im.getDrawable() directly.
		return ((BitmapDrawable) a.im.getDrawable()).getBitmap();
	}

	/** Starts on a photo, past the rating prompt, with external storage in a folder of its own. */
	private filter started() throws Exception {
		// Saves then land under storage/Photo effects inside this test's folder.
		ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("storage").toPath());
		filter a = Start.start(1, photo(ExifInterface.ORIENTATION_NORMAL));
		// Start.tap clicks inside the rating dialog while it shows, and it shows on each connected
		// start until rated, so this tap closes the prompt rather than saving.
		Start.tap(a, "imageView3");
		return a;
	}

	@Test
	public void opensGalleryPickAndCameraShotScaledToScreenWidthThenTurned() throws Exception {
		// A 640x480 pick opened with id 1 shows at 320x240, halved with its aspect kept; a
		// 90-degree-tagged photo opened with id 2 shows at 240x320, turned.
		Bitmap pick = preview(Start.start(1, photo(ExifInterface.ORIENTATION_NORMAL)));
		assertEquals(320, pick.getWidth());
		assertEquals(240, pick.getHeight());
		Bitmap shot = preview(Start.start(2, photo(ExifInterface.ORIENTATION_ROTATE_90)));
		assertEquals(240, shot.getWidth());
		assertEquals(320, shot.getHeight());
		// With id 0 no image is loaded, and an effect tap then leaves the progress dialog closed.
		filter none = Start.start(0, photo(ExifInterface.ORIENTATION_NORMAL));
		assertNull(none.im.getDrawable());
		Start.tap(none, "imageView3");
		Start.tap(none, "sepia");
		assertFalse(none.pd.isShowing());

		Uri picked = Uri.parse("content://picker/1");
		// A cursor for that Uri with only an _id column and one row; it is set before setup(),
		// which runs the activity's creation, and the preview ends up with no bitmap.
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(Arrays.asList("_id"));
		noPath.setResults(new Object[][] { { 1 } });
		ActivityController<filter> unreadable = Robolectric.buildActivity(filter.class,
				new Intent().putExtra("id", 1).putExtra("image", picked));
		shadowOf(unreadable.get().getContentResolver()).setCursor(picked, noPath);
		assertNull(preview(unreadable.setup().get()));
	}

	@Test
	public void everyEffectReplacesThePreviewWithAnEffectOfThePhoto() throws Exception {
		filter a = started();
		Bitmap src = preview(a);
		Bitmap original = src.copy(Bitmap.Config.ARGB_8888, false);
		for (String effect : EFFECTS) {
			Bitmap before = preview(a);
			Start.tap(a, effect);
			// Each tap must install a new bitmap object that differs from the photo.
			assertNotSame(effect, before, preview(a));
			assertFalse(effect, preview(a).sameAs(original));
		}
		assertTrue(src.sameAs(original));
		Start.tap(a, "invert");
		// Inverting after all fifteen effects equals inverting the untouched copy, so each effect
		// works from the photo as opened, not from the previous result, and the preview's first
		// bitmap is never altered.
		assertTrue(preview(a).sameAs(new ImageFilters().applyInvertEffect(original)));
	}

	@Test
	public void savesNumberedPicturesAndNothingWhenStorageCannotBeWritten() throws Exception {
		filter a = started();
		// Two save taps give pic1 and pic2, numbered from 1, each at the preview view's size, with
		// an "image saved" toast.
		Start.tap(a, "imageView3");
		Start.tap(a, "imageView3");
		File saved = new File(folder.getRoot(), "storage/Photo effects");
		Bitmap second = BitmapFactory.decodeFile(new File(saved, "pic2.png").getPath());
		assertEquals(a.im.getWidth(), second.getWidth());
		assertEquals(a.im.getHeight(), second.getHeight());
		assertTrue(new File(saved, "pic1.png").length() > 0);
		assertEquals("image saved", ShadowToast.getTextOfLatestToast());

		// pic2's bytes are kept to prove that nothing below overwrites it.
		byte[] kept = Files.readAllBytes(new File(saved, "pic2.png").toPath());
		Start.tap(a, "invert");
		File missing = new File(folder.getRoot(), "missing");
		// With storage at a path that does not exist, neither this save nor a fresh activity's
		// (one tap to close its prompt, one to save) may create that path or a pic3.
		ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
		Start.tap(a, "imageView3");
		filter first = Start.start(1, photo(ExifInterface.ORIENTATION_NORMAL));
		Start.tap(first, "imageView3");
		Start.tap(first, "imageView3");
		assertArrayEquals(kept, Files.readAllBytes(new File(saved, "pic2.png").toPath()));
		assertFalse(new File(saved, "pic3.png").exists() || missing.exists());
	}

	@Test
	public void sharesThePreviewThroughAChooser() throws Exception {
		filter a = started();
		// Sharing writes the preview as share.png under storage/Photo effects at the view's width
		// and starts a chooser titled "Share Image!".
		Start.tap(a, "imageView2");
		Start.tap(a, "imageView2");
		File shared = new File(folder.getRoot(), "storage/Photo effects/share.png");
		assertEquals(a.im.getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());
		Intent chooser = Start.lastStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image!", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void ratingPromptAsksOnConnectedStartsUntilRated() throws Exception {
		File none = new File("none");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default active network is connected; it is kept to be restored after the two
		// unconnected cases.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		// With no active network, and then one only connecting, a start builds no rating dialog at
		// all.
		assertNull(Start.start(0, none).raterequest);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertNull(Start.start(0, none).raterequest);
		shadowOf(manager).setActiveNetworkInfo(connected);

		// Cancelling through imageView3 hides the prompt and starts nothing, and the next start
		// asks again.
		filter cancelled = Start.start(0, none);
		assertTrue(cancelled.raterequest.isShowing());
		Start.tap(cancelled, "imageView3");
		assertFalse(cancelled.raterequest.isShowing());
		assertNull(Start.lastStarted(cancelled));

		filter rated = Start.start(0, none);
		// Rating through imageView2 hides the prompt and opens the app's store page with a VIEW
		// intent; after that a start builds no prompt.
		Start.tap(rated, "imageView2");
		assertFalse(rated.raterequest.isShowing());
		Intent store = Start.lastStarted(rated);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.app", store.getDataString());
		assertNull(Start.start(0, none).raterequest);
	}
}
