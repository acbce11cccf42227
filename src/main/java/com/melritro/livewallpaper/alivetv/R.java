package com.melritro.livewallpaper.alivetv;

public final class R
{
	public static final class styleable
	{
		public static final int[] Slider = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004,
				0x7f010005, 0x7f010006 };
	}
}
