package com.minemex.photobeautyeffects;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, run by name (see README): starts filter with -Did and the photo -Dimage, with
 * external storage at the folder -Dout, and taps the views named in -Dtap. Then it writes what the
 * screen shows (with the rating prompt while it shows) to screen.png in -Dout, and prints the last
 * toast and the last intent that the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts filter as its host does, with the "id" extra and the photo's Uri. */
	static filter start(int id, File photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), filter.class)
				.putExtra("id", id).putExtra("image", Uri.fromFile(photo.getAbsoluteFile()));
		return Robolectric.buildActivity(filter.class, intent).setup().get();
	}

	/** Taps the view of that id name, in the rating dialog while it shows, and waits out an effect. */
	static void tap(filter a, String name) throws InterruptedException {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		boolean prompt = a.raterequest != null && a.raterequest.isShowing();
		(prompt ? a.raterequest.findViewById(id) : a.findViewById(id)).performClick();
		shadowOf(getMainLooper()).idle();
		for (int wait = 0; a.pd.isShowing() && wait < 3000; wait++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The last intent that the app started since this was last asked. */
	static Intent lastStarted(filter a) {
		Intent last = null;
		for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	@Test
	public void run() throws Exception {
		File out = new File(System.getProperty("out", "out")).getAbsoluteFile();
		ShadowEnvironment.setExternalStorageDirectory(out.toPath());
		filter a = start(Integer.getInteger("id", 1), new File(System.getProperty("image")));
		for (String name : System.getProperty("tap", "").split(",")) {
			if (!name.isEmpty()) {
				tap(a, name);
			}
		}
		View screen = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		if (a.raterequest != null && a.raterequest.isShowing()) {
			View prompt = a.raterequest.getWindow().getDecorView();
			canvas.translate((shot.getWidth() - prompt.getWidth()) / 2f, (shot.getHeight() - prompt.getHeight()) / 2f);
			prompt.draw(canvas);
		}
		if (out.isDirectory()) {
			try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
		Intent last = lastStarted(a);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("intent: "
				+ (last == null ? null : last.getAction() + " " + last.getDataString() + " " + last.getExtras()));
	}
}
