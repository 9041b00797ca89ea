/*
 * Parcelable list of images opened against a ContentResolver, with lookup by Uri or index, removal
 * by index or instance, a map of bucket ids, per-index thumbnail checks, and close and deactivate.
 */
package com.lanraria;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    void open(ContentResolver cr) ;

    boolean isEmpty();

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    int getCount();

    IImage getImageAt(int i);

    boolean removeImageAt(int i);

    boolean removeImage(IImage a_image);

    void close();

    void deactivate();

    HashMap<String, String> getBucketIds();

    void checkThumbnail(int index) throws IOException ;

}
