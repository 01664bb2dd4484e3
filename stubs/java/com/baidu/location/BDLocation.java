// Stand-in for BDLocation of the Baidu location SDK (com.baidu.location), a device service that is
// not rebuilt: one location fix with its address.
package com.baidu.location;

public class BDLocation {
    /** The SDK's code for a fix found through the network. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
