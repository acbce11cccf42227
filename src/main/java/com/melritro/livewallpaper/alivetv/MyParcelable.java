/*
 * Saved state for a Preference that appends one int, mData, after the parent state; the Parcel
 * constructor reads it back in the same order in which writeToParcel writes it, and CREATOR
 * rebuilds instances.
 */
package com.melritro.livewallpaper.alivetv;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

class MyParcelable extends Preference.BaseSavedState
{
	protected int mData;
	
	public static final Parcelable.Creator<MyParcelable> CREATOR = new Parcelable.Creator(){
		public final Object createFromParcel(Parcel in)
		{
			return new MyParcelable(in);
		}

		public final Object[] newArray(int size)
		{
			return new MyParcelable[size];
		}
	};

	public MyParcelable(Parcel in)
	{
		super(in);
		this.mData = in.readInt();
	}

	public MyParcelable(Parcelable superState)
	{
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		out.writeInt(this.mData);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
