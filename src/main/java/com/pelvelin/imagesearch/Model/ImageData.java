/*
 * A Parcelable result record, so images can travel in bundles. Its fields are public and filled
 * directly, with height and width kept as ints.
 */
package com.pelvelin.imagesearch.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image result: ids, thumbnail and original URLs, title, type, page URL and original size.
 */
public class ImageData implements Parcelable {
    public String id, rid, imageUrl, oImageUrl, title, mimetype, openUrl;
    public int height, width;

    public ImageData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven strings, then height and width.
     * Changing one side without the other shifts every later field.
     */
    protected ImageData(Parcel in) {
        id = in.readString();
        rid = in.readString();
        imageUrl = in.readString();
        oImageUrl = in.readString();
        title = in.readString();
        mimetype = in.readString();
        openUrl = in.readString();
        height = in.readInt();
        width = in.readInt();
    }

    public String getMimetype() {
        return mimetype;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(rid);
        dest.writeString(imageUrl);
        dest.writeString(oImageUrl);
        dest.writeString(title);
        dest.writeString(mimetype);
        dest.writeString(openUrl);
        dest.writeInt(height);
        dest.writeInt(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this static field, which must keep the name CREATOR.
     */
    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
