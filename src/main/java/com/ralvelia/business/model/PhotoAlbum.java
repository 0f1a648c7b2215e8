/*
 * Describes one image folder and travels between screens as a Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same field order: name, count, cover id, then paths.
 * Otherwise values land in the wrong fields when read back. The path list starts empty and grows
 * through addPhotoItemListItem. count is set separately and is never derived from the list.
 */
package com.ralvelia.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One image bucket of the media store: name, image count, id of the cover image and the image
 * paths. Parcelable, since AlbumSelectActivity hands it back to AlbumActivity in a Bundle.
 */
public class PhotoAlbum implements Parcelable {

    private String name;

    private int count;

    // id of the cover image (MediaStore thumbnail origId)
    private int bitmap;

    /**
     * Never null. getPhotoItemList returns this same list, so a caller's changes alter the album
     * itself.
     */
    private List<String> photoItemList = new ArrayList<String>();

    public PhotoAlbum() {
    }

    private PhotoAlbum(Parcel in) {
        name = in.readString();
        count = in.readInt();
        bitmap = in.readInt();
        // Reads into the list the field initialiser already created, adding the parcelled paths to
        // it.
        in.readStringList(photoItemList);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public List<String> getPhotoItemList() {
        return photoItemList;
    }

    public void addPhotoItemListItem(String path) {
        photoItemList.add(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(bitmap);
        dest.writeStringList(photoItemList);
    }

    public static final Creator<PhotoAlbum> CREATOR = new Creator<PhotoAlbum>() {
        @Override
        public PhotoAlbum createFromParcel(Parcel in) {
            return new PhotoAlbum(in);
        }

        @Override
        public PhotoAlbum[] newArray(int size) {
            return new PhotoAlbum[size];
        }
    };

}
