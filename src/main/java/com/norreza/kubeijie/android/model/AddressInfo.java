package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * An address. A task's attachment record is kept in it: city = file size, province = name,
 * district = path, zip code = file id, street = type ("image", "flash", ...), contact = default
 * image.
 */
public class AddressInfo implements Serializable {
    private String province;
    private String city;
    private String district;
    private String street;
    private String zipCode;
    private String contact;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
