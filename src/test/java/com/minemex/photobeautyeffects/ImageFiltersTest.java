/*
 * Checks the effects' pixel arithmetic on 1x1 and 3x3 bitmaps with hand-worked expected values.
 */
package com.minemex.photobeautyeffects;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the effects, on small bitmaps with exact pixels. */
@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
	private final ImageFilters filters = new ImageFilters();

	/**
	 * Height is the pixel count over width, so the count must be a whole number of rows.
	 */
	private static Bitmap bitmap(int width, int... pixels) {
		return Bitmap.createBitmap(pixels, width, pixels.length / width, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap grey(int centre) {
		int g = Color.rgb(100, 100, 100);
		return bitmap(3, g, g, g, g, Color.rgb(centre, centre, centre), g, g, g, g);
	}

	@Test
	public void dodgeIsWhiteOnAWhiteLayerAndRGKeepsTheSourceBlue() {
		Bitmap source = bitmap(1, Color.rgb(100, 100, 100));
		Bitmap layer = bitmap(1, Color.rgb(255, 55, 205));
		// Green 100*255/200 truncates to 127, blue 100*255/50=510 clamps to 255, and a white red
		// layer gives 255.
		assertEquals(Color.rgb(255, 127, 255), filters.ColorDodgeBlend(source, layer).getPixel(0, 0));
		assertEquals(Color.rgb(255, 127, 100), filters.ColorDodgeRG(source, layer).getPixel(0, 0));
	}

	@Test
	public void channelsAreClampedToTheirRange() {
		// Contrast 30 scales distance from mid-grey by 1.69, sending 250 to about 334 and 5 below
		// 0.
		assertEquals(Color.rgb(255, 128, 0), filters.applyContrastEffect(bitmap(1, Color.rgb(250, 128, 5)), 30).getPixel(0, 0));
		assertEquals(Color.rgb(255, 250, 255),
				filters.applySepiaToningEffect(bitmap(1, Color.rgb(250, 250, 250)), 10, 1.8, 0, 1.8).getPixel(0, 0));
	}

	@Test
	public void convolutionsUseTheirFactorAndOffsetAndKeepTheBorder() {
		Bitmap emboss = filters.applyEmbossEffect(grey(120));
		// Corners weigh -1 and the centre 4: 480-400=80, plus 127 is 207.
		assertEquals(Color.rgb(207, 207, 207), emboss.getPixel(1, 1));
		assertEquals(Color.rgb(100, 100, 100), emboss.getPixel(0, 0));
		// 18*120-8*100=1360 over 10 is 136; blur is 1680/16=105; mean removal's 280 clamps to 255.
		assertEquals(Color.rgb(136, 136, 136), filters.sharpenImage(grey(120), 18).getPixel(1, 1));
		assertEquals(Color.rgb(105, 105, 105), filters.applyGaussianBlurEffect(grey(120)).getPixel(1, 1));
		assertEquals(Color.rgb(255, 255, 255), filters.applyMeanRemovalEffect(grey(120)).getPixel(1, 1));
	}

	@Test
	public void hueTurnsWrapAroundTheCircle() {
		// Blue's hue 240 doubled is 480, wrapping to 120 (green); magenta's 300+120 wraps to 60
		// (yellow).
		assertEquals(Color.rgb(0, 255, 0), filters.applyHueFilter(bitmap(1, Color.rgb(0, 0, 255)), 2).getPixel(0, 0));
		assertEquals(Color.rgb(255, 255, 0), filters.applyTintEffect(bitmap(1, Color.rgb(255, 0, 255)), 120).getPixel(0, 0));
	}
}
