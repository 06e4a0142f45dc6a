/*
 * Draws the film overlay and picks the title card from the film clock. Both entry points read film
 * time and weight from the passed effect state, and stop early when the time is NaN or the
 * stretched weight is near zero. The overlay stacks two timed white flashes, letterbox bars that
 * grow over the first 12 units of film time, and four crimson corner marks placed inside the bars.
 * The card text follows a fixed timeline of time windows and is scrambled by a deterministic hash
 * during the flare span.
 */
package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.film.ProximaStoryboard;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The film's letterbox and title cards.
 */
public final class ProximaHud {

	public static final int CRIMSON = 0xFF5A78;
	public static final int PALE = 0xFFD8E0;

	private static final double MILE = 1609.344;
	private static final double FOOT = 0.3048;

	private ProximaHud() {
	}

	/** The letterbox bars, the white flashes and the corner marks. */
	public static void film(GuiGraphicsExtractor g, ProximaFx fx, float partial, int w, int h) {
		float t = fx.filmTime(partial);
		if (Float.isNaN(t)) return;

		// Weight is stretched so the overlay is fully on from about 0.81 and fully off at 0.1875
		// or below; weight 0.5 gives fade 0.5 and alpha (int) 127.5 = 127.
		float fade = Mth.clamp(fx.filmWeight() * 1.6f - 0.3f, 0f, 1f);
		if (fade <= 0.01f) return;

		int a = (int) (fade * 255);
		int ink = (a << 24) | CRIMSON;

		// The flash ramps in over 53 to 58 and out over 60 to 68; at t = 55.5, smooth(0.5) = 0.5
		// and the fall-off term is 1, so punch is 0.5.
		float punch = smooth((t - 53f) / 5f) * (1f - smooth((t - 60f) / 8f));

		if (punch > 0.01f) g.fill(0, 0, w, h, ((int) (punch * fade * 255) << 24) | 0xFFFFFF);

		float arrive = smooth((t - 118f) / 5f) * (1f - smooth((t - 125f) / 7f));

		if (arrive > 0.01f) g.fill(0, 0, w, h, ((int) (arrive * 0.85f * fade * 255) << 24) | 0xF2F4FF);

		// Bars reach 5.5% of the screen height once t is 12 or more; with h = 480 and full fade
		// that is (int) 26.4 = 26 pixels each.
		int bar = (int) (h * 0.055f * Mth.clamp(t / 12f, 0f, 1f) * fade);

		if (bar > 0) {
			g.fill(0, 0, w, bar, ((int) (a * 0.92f) << 24));
			g.fill(0, h - bar, w, h, ((int) (a * 0.92f) << 24));
		}

		// Corner marks sit 12 pixels in from the sides and 12 pixels past the bar edge vertically,
		// so they move inward as the bars grow.
		int len = 22, m = 12 + bar;

		corner(g, 12, m, len, 1, 1, ink);
		corner(g, w - 12, m, len, -1, 1, ink);
		corner(g, 12, h - m, len, 1, -1, ink);
		corner(g, w - 12, h - m, len, -1, -1, ink);
	}

	public record Caption(String caption, String detail, float alpha) {
	}

	/** Null when no card is shown. */
	public static @Nullable Caption caption(ProximaFx fx, float partial) {
		float time = fx.filmTime(partial);
		if (Float.isNaN(time)) return null;

		float fade = Mth.clamp(fx.filmWeight() * 1.6f - 0.3f, 0f, 1f);
		if (fade <= 0.01f) return null;

		ProximaPlan p = fx.plan;
		boolean miles = HalleyClientConfig.imperial();
		String caption, detail;

		if (time < 32f) {
			caption = "UPLINK";
			detail = "STELLAR REMOTE · SA-04";
		} else if (time < 100f) {
			caption = "ASCENDING";

			if (time < 59f) {
				detail = "ALTITUDE  " + small(ProximaStoryboard.riseHeight(time), miles);
			} else {
				// After 59 the altitude comes from a curve over k, which runs from 0 to 1 across
				// the 41 units from 59 to 100.
				double k = Mth.clamp((time - 59f) / 41.0, 0, 1);
				detail = "ALTITUDE  " + large(ProximaCosmos.altitude(k) * 6.371E6, miles, 0);
			}
		} else if (time < 124f) {
			caption = "INTERSTELLAR TRANSIT";

			double k = Mth.clamp((time - 100f) / 24.0, 0, 1);
			// Distance falls quadratically from 4.24 to 0 between 100 and 124; at time 112, k =
			// 0.5 and ly = 4.24 × 0.75 = 3.18.
			double ly = 4.24 * (1 - k * k);

			detail = String.format(Locale.ROOT, "PROXIMA CENTAURI  %.2f LY", ly);
		} else if (time < 172f) {
			caption = "PROXIMA CENTAURI";
			detail = "4.24 LIGHT YEARS";
		} else if (time < 216f) {
			caption = "DYSON SPHERE";
			detail = "APERTURE OPENING";
		} else if (time < 310f) {
			caption = "LENS ARRAY";

			if (time < 230f) {
				detail = "ASSEMBLING";
			} else if (time < 290f) {
				// The percentage runs from 0 to 100 between 230 and 290, padded to three places;
				// at 260 it reads 50%.
				double k = (time - 230f) / 60.0;
				detail = String.format(Locale.ROOT, "ABSORBING  %3d%%", Math.round(100 * k));
			} else {
				detail = "CLASS " + ProximaParams.flareClass(p.params.power()) + "  FIRED";
			}
		} else if (time < 350f) {
			caption = "EARTH";
			detail = time < 325f ? "BEAM INBOUND" : "GATE OPEN";
		} else if (time < 386f) {
			caption = "FLARE DETECTED";
			detail = "CLASS " + ProximaParams.flareClass(p.params.power());
		} else if (time < 498f) {
			caption = "SOLAR FLARE INBOUND";
			detail = "FRONT  " + large(p.frontDistance(time), miles, 2);
		} else if (time < ProximaPlan.IMPACT) {
			caption = "· · ·";
			detail = "";
		} else if (time < 542f) {
			caption = "IMPACT";
			detail = "GROUND ZERO";
		} else {
			caption = "SHOCK FRONT";
			detail = small(p.waveRadius(time), miles);
		}

		// Garble strength swings between 0 and 0.6 for times from 386 up to 540; frame steps three
		// times per unit, so the noise changes in jumps, not every render.
		float garble = time >= 386f && time < 540f ? 0.3f + 0.3f * Mth.sin(time * 0.7f) : 0f;
		int frame = (int) (time * 3);

		// While garbled, whole frames of the card drop out now and then
		if (garble > 0 && hash(frame, 7) < garble * 0.35f) return null;

		// The detail is hashed with frame + 101 so its noise differs from the caption's on the
		// same frame; the card alpha is the fade alone.
		return new Caption(garble(caption, garble, frame), garble(detail, garble, frame + 101), fade);
	}

	private static String small(double metres, boolean miles) {
		// Imperial output is in feet, with thousands grouped: 1000 m gives 3,281 ft.
		return miles ? String.format(Locale.ROOT, "%,d ft", Math.round(metres / FOOT)) : String.format(Locale.ROOT, "%,d m", Math.round(metres));
	}

	private static String large(double metres, boolean miles, int places) {
		// places sets the decimals; 1,609,344 m with miles and 2 places gives 1,000.00 mi.
		return String.format(Locale.ROOT, "%,." + places + "f " + (miles ? "mi" : "km"), metres / (miles ? MILE : 1000.0));
	}

	/** Swaps letters for noise characters per frame; spaces stay, so the card keeps its shape. */
	private static String garble(String text, float amount, int frame) {
		// A character is kept when its hash is at or above amount, so roughly that share of
		// non-space characters is replaced; a second hash on i + 31 picks the noise character, and
		// the same frame always yields the same string.
		if (amount <= 0) return text;

		final String NOISE = "#%/0123456789@&*+=";

		StringBuilder out = new StringBuilder(text.length());

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			out.append(c == ' ' || hash(frame, i) >= amount ? c : NOISE.charAt((int) (hash(frame, i + 31) * NOISE.length())));
		}

		return out.toString();
	}

	/**
	 * Smoothstep on x clamped to [0, 1]: 0 at or below 0, 1 at or above 1, 0.5 at 0.5.
	 */
	private static float smooth(float x) {
		float k = Mth.clamp(x, 0, 1);

		return k * k * (3 - 2 * k);
	}

	/**
	 * Mixes both ints into 64 bits and keeps the top 24, giving a float in [0, 1) that depends
	 * only on the two inputs.
	 */
	private static float hash(int a, int b) {
		long h = a * -7046029254386353131L ^ b * -4417276706812531889L;

		h ^= h >>> 31;
		h *= -4658895280553007687L;
		h ^= h >>> 29;

		return (h >>> 40) / (float) (1 << 24);
	}

	/**
	 * Draws an L-shaped mark one pixel thick, with a horizontal and a vertical arm of length arm
	 * reaching from (x, y) along dx and dy; min and max keep each fill rectangle ordered when a
	 * direction is negative.
	 */
	private static void corner(GuiGraphicsExtractor g, int x, int y, int arm, int dx, int dy, int argb) {
		g.fill(Math.min(x, x + dx * arm), y, Math.max(x, x + dx * arm), y + dy, argb);
		g.fill(x, Math.min(y, y + dy * arm), x + dx, Math.max(y, y + dy * arm), argb);
	}
}
