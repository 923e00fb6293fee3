/*
 * Holds one app's display and state data and carries it across Parcels, writing package, label,
 * three flags and user id in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.mitaren.icebox.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItemInfo implements Parcelable {
    public static final Parcelable.Creator<AppItemInfo> CREATOR = new Parcelable.Creator<AppItemInfo>() {
		public AppItemInfo createFromParcel(Parcel in) {
			return new AppItemInfo(in);
		}

		public AppItemInfo[] newArray(int size) {
			return new AppItemInfo[size];
		}
	};

    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel has a null icon.
     */
    public Drawable icon;
    public String pkg;
    public String label;
    public int userId;
    public boolean disabled;
    public boolean checked;
    public boolean hasLauncher;

    public AppItemInfo() {
        
    }

    public AppItemInfo(Parcel source) {
        pkg = source.readString();
        label = source.readString();
        // Booleans travel as ints, 1 for true and 0 for false; any other value reads back as
        // false.
        disabled = source.readInt() == 1;
        checked = source.readInt() == 1;
        hasLauncher = source.readInt() == 1;
        userId = source.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg);
        dest.writeString(label);
        dest.writeInt((disabled? 1:0));
        dest.writeInt((checked? 1:0));
        dest.writeInt((hasLauncher? 1:0));
        dest.writeInt(userId);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("pkg: ").append(pkg).append(" , label: ").append(label).append(", disabled: ").append(disabled)
                .append(" , checked: ").append(checked).append(" , userId: " ).append(userId);
        return str.toString();
    }
}
