// Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location), a device
// service that is not rebuilt: the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    /** The place comes from a setting, so the mode changes nothing. */
    public void setLocationMode(LocationMode locationMode) {
    }

    /** No coordinates are reported, so the type changes nothing. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Without it the fix carries no province, city or district. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
