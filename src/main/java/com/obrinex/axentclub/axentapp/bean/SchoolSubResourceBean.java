/*
 * Holds one page of sub-resources: an offset string and the list of ResultBean items parsed from a
 * result array. The outer bean is Parcelable; it writes offset and then the list, and the Parcel
 * constructor reads them back in that order. The items are plain Serializable beans, so writeList
 * stores each one through Java serialization rather than a Parcelable creator, and readList needs
 * ResultBean's class loader to rebuild them.
 */
package com.obrinex.axentclub.axentapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolSubResourceBean implements Parcelable {


    /**
     * offset : 1487855833000
     * result : [{"cover":"badefe18-b721-46bf-9266-b1b517a4131f.jpg","id":16,"name":"资源Test","resourceTypes":"4、","size":"","sort":4,"thumbnail":"桌面资源列表1闭6合并.jpg","type":1,"videoId":""}]
     */

    private String offset;
    /**
     * After unparceling this is never null: the constructor creates an empty list before readList
     * fills it, so a null list on the writing side comes back as an empty one.
     */
    private ArrayList<ResultBean> result;//二级子item

    public SchoolSubResourceBean() {
    }

    public String getOffset() {
        return offset;
    }

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offset);
        // Each element goes through writeValue, which falls back to Serializable for ResultBean; a
        // field added to ResultBean whose type is not serializable makes this write fail.
        dest.writeList(this.result);
    }

    protected SchoolSubResourceBean(Parcel in) {
        this.offset = in.readString();
        this.result = new ArrayList<ResultBean>();
        // The class loader lets the Parcel resolve ResultBean while deserializing each entry.
        in.readList(this.result, ResultBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SchoolSubResourceBean> CREATOR = new Parcelable.Creator<SchoolSubResourceBean>() {
        @Override
        public SchoolSubResourceBean createFromParcel(Parcel source) {
            return new SchoolSubResourceBean(source);
        }

        @Override
        public SchoolSubResourceBean[] newArray(int size) {
            return new SchoolSubResourceBean[size];
        }
    };

    /**
     * Only Serializable, not Parcelable; all of its fields are strings and ints, so Java
     * serialization needs no extra code.
     */
    public static class ResultBean implements Serializable {
        /**
         * cover : badefe18-b721-46bf-9266-b1b517a4131f.jpg
         * id : 16
         * name : 资源Test
         * resourceTypes : 4、
         * size :
         * sort : 4
         * thumbnail : 桌面资源列表1闭6合并.jpg
         * type : 1
         * videoId :
         */

        private String cover;//封面
        private int id;
        private String name;//name
        private String resourceTypes;//公并类型
        private String size;
        /**
         * sort and type are ints, so a value missing from the JSON leaves them 0, while the string
         * fields stay null.
         */
        private int sort;
        private String thumbnail;
        private int type;//类型
        private String videoId;//视频ID

        public ResultBean() {

        }

        public String getCover() {
            return cover;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getResourceTypes() {
            return resourceTypes;
        }

        public String getSize() {
            return size;
        }

        public int getSort() {
            return sort;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getType() {
            return type;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setResourceTypes(String resourceTypes) {
            this.resourceTypes = resourceTypes;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

    }
}
