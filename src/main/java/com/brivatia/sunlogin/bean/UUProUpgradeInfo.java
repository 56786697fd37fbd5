/*
 * Carries the result of an update check: a code, success, upgrade and force flags, a download
 * address, a description and a version. It implements Parcelable so it can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.brivatia.sunlogin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：软件更新信息描述</p>
 */
public class UUProUpgradeInfo implements Parcelable {

    private int code;
    private boolean isSuccess;
    //是否需要升级
    private boolean isUpgrade;
    //是否是强制升级
    private boolean isForce;
    //下载地址
    private String downloadUrl;
    //升级内容 描述
    private String description;
    //版本号
    private String version;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "UUProUpgradeInfo{" +
                "code=" + code +
                ", isSuccess=" + isSuccess +
                ", isUpgrade=" + isUpgrade +
                ", isForce=" + isForce +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", description='" + description + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format: code, then the three flags, then the three
        // strings. Adding or moving a field means changing the constructor below at the same
        // place.
        dest.writeInt(this.code);
        // Each boolean is written as one byte, 1 for true and 0 for false. For example, isSuccess
        // true, isUpgrade false and isForce true give the bytes 1, 0, 1.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpgrade ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isForce ? (byte) 1 : (byte) 0);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.description);
        dest.writeString(this.version);
    }

    public UUProUpgradeInfo() {
    }

    protected UUProUpgradeInfo(Parcel in) {
        this.code = in.readInt();
        // Any nonzero byte reads back as true, so the bytes 1, 0, 1 restore true, false, true.
        this.isSuccess = in.readByte() != 0;
        this.isUpgrade = in.readByte() != 0;
        this.isForce = in.readByte() != 0;
        this.downloadUrl = in.readString();
        this.description = in.readString();
        this.version = in.readString();
    }

    /**
     * Android requires this public static field named CREATOR to rebuild the class from a Parcel.
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<UUProUpgradeInfo> CREATOR = new Creator<UUProUpgradeInfo>() {
        @Override
        public UUProUpgradeInfo createFromParcel(Parcel source) {
            return new UUProUpgradeInfo(source);
        }

        @Override
        public UUProUpgradeInfo[] newArray(int size) {
            return new UUProUpgradeInfo[size];
        }
    };
}
