/*
 * Describes one node of a resource type tree: its id, type name, image URL, parent id, state, and
 * child nodes of the same class. It implements Parcelable so a whole tree can be passed between
 * Android components. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor reads them back in that same order, recursing into the children through CREATOR.
 */
package com.obrinex.axentclub.axentapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SchoolResourceBean implements Parcelable {

    private int id;//id
    private String typeName;//类型名称
    private int state;//判断是否为子级目录
    private int parentId;//判断是否有父级目录的 id
    private String imageUrl;//图片地址
    /**
     * A null list stays null through parceling, since writeTypedList marks a null list and
     * createTypedArrayList turns that mark back into null; an empty list comes back empty.
     */
    private ArrayList<SchoolResourceBean> children; //子级

    public SchoolResourceBean() {
    }

    public List<SchoolResourceBean> getChildren() {
        return children;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getParentId() {
        return parentId;
    }

    public int getState() {
        return state;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setChildren(ArrayList<SchoolResourceBean> children) {
        this.children = children;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be written and read at the same position in the Parcel
        // constructor, or every later value is read out of step.
        dest.writeInt(this.id);
        dest.writeString(this.typeName);
        dest.writeInt(this.state);
        dest.writeInt(this.parentId);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.children);
    }

    protected SchoolResourceBean(Parcel in) {
        this.id = in.readInt();
        this.typeName = in.readString();
        this.state = in.readInt();
        this.parentId = in.readInt();
        this.imageUrl = in.readString();
        // Each child is rebuilt through CREATOR, which calls this constructor again, so nested
        // nodes at any depth come back too.
        this.children = in.createTypedArrayList(SchoolResourceBean.CREATOR);
    }

    public static final Creator<SchoolResourceBean> CREATOR = new Creator<SchoolResourceBean>() {
        @Override
        public SchoolResourceBean createFromParcel(Parcel source) {
            return new SchoolResourceBean(source);
        }

        @Override
        public SchoolResourceBean[] newArray(int size) {
            return new SchoolResourceBean[size];
        }
    };

}
