/*
 * Holds a page of downloadable resources. Each entry can travel in an Intent or Bundle as a
 * Parcelable and has setters so it can be built or changed in code.
 */
package com.obrinex.axentclub.axentapp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * One page of downloadable resources.
 */
public class DownloadCenterListBean {

    private ArrayList<ResourcesBean> resources;

    public ArrayList<ResourcesBean> getResources() {
        return resources;
    }

    /**
     * A downloadable file: cover holds the file URL. Parcelable, so it can travel in an Intent.
     */
    public static class ResourcesBean implements Parcelable {

        private int id;
        private String name;
        private String size;
        private String thumbnail;
        private String cover;

        public ResourcesBean() {
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them (id, name, size,
         * thumbnail, cover); a field added to one must be added to the other at the same position,
         * or every later value is read into the wrong field.
         */
        protected ResourcesBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.size = in.readString();
            this.thumbnail = in.readString();
            this.cover = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.size);
            dest.writeString(this.thumbnail);
            dest.writeString(this.cover);
        }

        /**
         * Android looks up this public static CREATOR to rebuild entries from a parcel; newArray
         * only allocates an array of nulls of the given length.
         */
        public static final Creator<ResourcesBean> CREATOR = new Creator<ResourcesBean>() {
            @Override
            public ResourcesBean createFromParcel(Parcel source) {
                return new ResourcesBean(source);
            }

            @Override
            public ResourcesBean[] newArray(int size) {
                return new ResourcesBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
