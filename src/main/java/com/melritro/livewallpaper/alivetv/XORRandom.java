package com.melritro.livewallpaper.alivetv;

/**
 * Small, fast xorshift generator shared by the whole scene.
 */
final class XORRandom {

	// Never 0: xorshift would stay at 0 for ever.
	private static long seed = System.nanoTime() | 1;

	private XORRandom() {
	}

	private static long next() {
		seed ^= seed << 21;
		seed ^= seed >>> 35;
		seed ^= seed << 4;
		return seed;
	}

	/**
	 * From 0 to n - 1.
	 */
	public static int nextInt(int n) {
		return (int) ((next() >>> 1) % n);
	}

	/**
	 * From 0 (inclusive) to 1 (exclusive).
	 */
	public static float nextFloat() {
		return (next() >>> 40) / (float) (1 << 24);
	}

	/**
	 * From 0 to 1, with an exponentially falling density: values near 0 are the most likely.
	 */
	public static float expRandom() {
		// Inverse of the distribution e^(-3x) cut to 0..1.
		return (float) (-Math.log(1 - nextFloat() * (1 - Math.exp(-3))) / 3);
	}
}
