package com.melritro.livewallpaper.alivetv;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * Mersenne Twister generator, seeded from the clock, under the name the scene uses.
 */
final class MTRandom extends MersenneTwister {
}
