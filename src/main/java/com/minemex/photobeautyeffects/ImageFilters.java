package com.minemex.photobeautyeffects;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.Consumer;

/**
 * The effects that filter applies. Each returns a new ARGB_8888 bitmap of the source's size, keeps
 * each pixel's alpha, leaves its arguments untouched and clamps every channel to 0..255.
 */
public class ImageFilters {

	/** A channel's new value from the whole pixel, the channel's value c and its index i (0 red, 1 green, 2 blue). */
	private interface Channel {
		double of(int pixel, int c, int i);
	}

	public Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer) {
		return dodge(source, layer, false);
	}

	/** The dodge on red and green only; blue stays the source's. */
	public Bitmap ColorDodgeRG(Bitmap source, Bitmap layer) {
		return dodge(source, layer, true);
	}

	public Bitmap applyContrastEffect(Bitmap src, double value) {
		double f = Math.pow((100 + value) / 100, 2);
		return map(src, (p, c, i) -> ((c / 255.0 - 0.5) * f + 0.5) * 255);
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		return map(src, (p, c, i) -> 255 - c);
	}

	/** Grey (0.3R + 0.59G + 0.11B) plus depth times each channel's factor. */
	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		double[] factor = { red, green, blue };
		return map(src, (p, c, i) -> 0.3 * Color.red(p) + 0.59 * Color.green(p) + 0.11 * Color.blue(p)
				+ depth * factor[i]);
	}

	/** Turns each pixel's hue by degree degrees. */
	public Bitmap applyTintEffect(Bitmap src, int degree) {
		return hsv(src, h -> h[0] = (h[0] + degree) % 360);
	}

	public Bitmap applySaturationFilter(Bitmap src, int level) {
		return hsv(src, h -> h[1] = Math.min(1, h[1] * level));
	}

	public Bitmap applyHueFilter(Bitmap src, int level) {
		return hsv(src, h -> h[0] = (h[0] * level) % 360);
	}

	/** Multiplies each channel by the shading colour's channel / 255. */
	public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		int[] shade = { Color.red(shadingColor), Color.green(shadingColor), Color.blue(shadingColor) };
		return map(src, (p, c, i) -> c * shade[i] / 255);
	}

	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
		double[] gamma = { red, green, blue };
		return map(src, (p, c, i) -> 255 * Math.pow(c / 255.0, 1 / gamma[i]));
	}

	public Bitmap applyEmbossEffect(Bitmap src) {
		return convolve(src, new int[] { -1, 0, -1, 0, 4, 0, -1, 0, -1 }, 1, 127);
	}

	public Bitmap applyMeanRemovalEffect(Bitmap src) {
		return convolve(src, new int[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	public Bitmap sharpenImage(Bitmap src, int weight) {
		return convolve(src, new int[] { 0, -2, 0, -2, weight, -2, 0, -2, 0 }, weight - 8, 0);
	}

	public Bitmap applySmoothEffect(Bitmap src, int value) {
		return convolve(src, new int[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8, 0);
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src) {
		return convolve(src, new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	private static Bitmap dodge(Bitmap source, Bitmap layer, boolean rgOnly) {
		int[] s = pixels(source), l = pixels(layer);
		for (int k = 0; k < s.length; k++) {
			int b = Color.blue(s[k]);
			s[k] = Color.argb(Color.alpha(s[k]), dodge(Color.red(s[k]), Color.red(l[k])),
					dodge(Color.green(s[k]), Color.green(l[k])), rgOnly ? b : dodge(b, Color.blue(l[k])));
		}
		return bitmap(s, source);
	}

	private static int dodge(int source, int layer) {
		return layer == 255 ? 255 : Math.min(255, source * 255 / (255 - layer));
	}

	private static Bitmap map(Bitmap src, Channel channel) {
		int[] p = pixels(src);
		for (int k = 0; k < p.length; k++) {
			int x = p[k];
			p[k] = Color.argb(Color.alpha(x), clamp(channel.of(x, Color.red(x), 0)),
					clamp(channel.of(x, Color.green(x), 1)), clamp(channel.of(x, Color.blue(x), 2)));
		}
		return bitmap(p, src);
	}

	/** Changes each pixel's hue, saturation and value, given as {0..360, 0..1, 0..1}. */
	private static Bitmap hsv(Bitmap src, Consumer<float[]> change) {
		int[] p = pixels(src);
		float[] h = new float[3];
		for (int k = 0; k < p.length; k++) {
			Color.colorToHSV(p[k], h);
			change.accept(h);
			p[k] = Color.HSVToColor(Color.alpha(p[k]), h);
		}
		return bitmap(p, src);
	}

	/** A 3x3 convolution, sum(kernel * pixel) / factor + offset; the outermost pixels are kept. */
	private static Bitmap convolve(Bitmap src, int[] kernel, double factor, double offset) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = pixels(src), out = in.clone();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					int p = in[(y + k / 3 - 1) * w + x + k % 3 - 1];
					r += kernel[k] * Color.red(p);
					g += kernel[k] * Color.green(p);
					b += kernel[k] * Color.blue(p);
				}
				out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp(r / factor + offset),
						clamp(g / factor + offset), clamp(b / factor + offset));
			}
		}
		return bitmap(out, src);
	}

	private static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, c));
	}

	private static int[] pixels(Bitmap src) {
		int[] p = new int[src.getWidth() * src.getHeight()];
		src.getPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return p;
	}

	private static Bitmap bitmap(int[] p, Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return out;
	}
}
