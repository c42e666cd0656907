/*
 * Holds one media-store file record (name, path, content Uri, size, modification time, extension)
 * with chainable setters, so a cursor loop can build it in one expression. Parcel reading and
 * writing walk the fields in one shared order.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * File record built from a MediaStore query; it can be passed by Parcel or by Java serialization,
 * which leaves out the uri.
 */
public class ContentResolveFile implements Serializable, Parcelable {
    private String fileName;
    private String filePath;
    private long fileSize;
    private long fileTime;
    private String fileExtension;
    /**
     * After Java deserialization getUri returns null.
     */
    private transient Uri uri;

    /**
     * Reads fields in exactly the order writeToParcel writes them (name, path, uri, size, time,
     * extension); reordering either side shifts every later value.
     */
    public ContentResolveFile(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        fileSize = in.readLong();
        fileTime = in.readLong();
        fileExtension = in.readString();
    }
    public ContentResolveFile() {
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<ContentResolveFile> CREATOR = new Creator<ContentResolveFile>() {
        @Override
        public ContentResolveFile createFromParcel(Parcel in) {
            return new ContentResolveFile(in);
        }

        @Override
        public ContentResolveFile[] newArray(int size) {
            return new ContentResolveFile[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    /**
     * Each setter returns this, which lets callers chain them as FileByContentResolverFinder does.
     */
    public ContentResolveFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public ContentResolveFile setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public ContentResolveFile setUri(Uri uri) {
        this.uri = uri;
        return this;
    }


    public long getFileSize() {
        return fileSize;
    }

    public ContentResolveFile setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getFileTime() {
        return fileTime;
    }

    public ContentResolveFile setFileTime(long fileTime) {
        this.fileTime = fileTime;
        return this;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public ContentResolveFile setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The uri is written with the caller's flags and read back with Uri's class loader in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeParcelable(uri, flags);
        dest.writeLong(fileSize);
        dest.writeLong(fileTime);
        dest.writeString(fileExtension);
    }
}
