/*
 * Carries one snapshot of app and device details as plain strings so Gson can turn it into a JSON
 * object; FeedBackUtil.writeDeviceInfoToFile fills it through the setters and writes the
 * pretty-printed result to the device-info file. The @SerializedName values, not the field names,
 * become the JSON keys.
 */
package com.lanvilio.videophone.settings;

import com.google.gson.annotations.SerializedName;

public class FeedBackDeviceInfo {
    /**
     * Each key here, spaces included, is what appears in the written JSON, so renaming a field
     * keeps the output unchanged while editing a key changes it for anyone reading the file.
     */
    @SerializedName("Time")
    private String mTime;
    @SerializedName("App Version")
    private String mAppVersion;
    @SerializedName("App Name")
    private String mAppName;
    @SerializedName("Device ID")
    private String mDeviceId;
    @SerializedName("Device OS Version")
    private String mDeviceOsV;
    @SerializedName("Device Brand Name")
    private String mDeviceBrand;
    @SerializedName("Device Model Name")
    private String mDeviceModel;
    @SerializedName("Sysctl Model")
    private String mSysctlModel;
    /**
     * Holds whatever NetworkUtils.getUsingNetworkType returns, or an empty string when the user
     * policy is not agreed, like the other device-specific fields.
     */
    @SerializedName("Network Type")
    private String mNetType;
    @SerializedName("Carrier Name")
    private String mCarrierName;
    @SerializedName("CPU Type")
    private String mCpuType;
    @SerializedName("UIMode")
    private String mUIMode;

    /**
     * The no-argument constructor leaves every field null; the Gson builder in FeedBackUtil does
     * not enable null serialization, so any field never set is dropped from the JSON rather than
     * written as null.
     */
    public FeedBackDeviceInfo() {
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getDeviceOsV() {
        return mDeviceOsV;
    }

    public void setDeviceOsV(String mDeviceOsV) {
        this.mDeviceOsV = mDeviceOsV;
    }

    public String getDeviceBrand() {
        return mDeviceBrand;
    }

    public void setDeviceBrand(String mDeviceBrand) {
        this.mDeviceBrand = mDeviceBrand;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceModel(String mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }

    public String getSysctlModel() {
        return mSysctlModel;
    }

    public void setSysctlModel(String mSysctlModel) {
        this.mSysctlModel = mSysctlModel;
    }

    public String getNetType() {
        return mNetType;
    }

    public void setNetType(String mNetType) {
        this.mNetType = mNetType;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public void setCarrierName(String mCarrierName) {
        this.mCarrierName = mCarrierName;
    }

    public String getCpuType() {
        return mCpuType;
    }

    public void setCpuType(String mCpuType) {
        this.mCpuType = mCpuType;
    }

    public String getUIMode() {
        return mUIMode;
    }

    public void setUIMode(String mUIMode) {
        this.mUIMode = mUIMode;
    }
}
