package com.norreza.kubeijie.android.model;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

/**
 * An enterprise profile from m.php?do=enterprise view=detail. Keys carry the "e_" prefix the job
 * detail uses for the same fields (e_id, e_name, e_contact, e_phone, e_email, e_address,
 * e_zipcode, e_intro); the coded fields come as e_industry, e_nature, e_scale (1-based positions
 * in xingzhiarray/guimoarray) and e_welfare (comma list of 1-based positions in company_welfe),
 * each with its display text in industry_name, nature_name, scale_name and welfare_name.
 */
public class Enterprise {
    private String id;
    private String name;
    private String industry;
    private String industryName;
    private String nature;
    private String natureName;
    private String scale;
    private String scaleName;
    private String welfare;
    private String welfareName;
    private String contact;
    private String phone;
    private String email;
    private String address;
    private String zipcode;
    private String intro;

    public Enterprise(JSONObject json) {
        JsonWrapper wrapper = new JsonWrapper(json);
        id = wrapper.getString2("e_id");
        name = wrapper.getString2("e_name");
        industry = wrapper.getString2("e_industry");
        industryName = wrapper.getString2("industry_name");
        nature = wrapper.getString2("e_nature");
        natureName = wrapper.getString2("nature_name");
        scale = wrapper.getString2("e_scale");
        scaleName = wrapper.getString2("scale_name");
        welfare = wrapper.getString2("e_welfare");
        welfareName = wrapper.getString2("welfare_name");
        contact = wrapper.getString2("e_contact");
        phone = wrapper.getString2("e_phone");
        email = wrapper.getString2("e_email");
        address = wrapper.getString2("e_address");
        zipcode = wrapper.getString2("e_zipcode");
        intro = wrapper.getString2("e_intro");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIndustry() {
        return industry;
    }

    public String getIndustryName() {
        return industryName;
    }

    public String getNature() {
        return nature;
    }

    public String getNatureName() {
        return natureName;
    }

    public String getScale() {
        return scale;
    }

    public String getScaleName() {
        return scaleName;
    }

    public String getWelfare() {
        return welfare;
    }

    public String getWelfareName() {
        return welfareName;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getIntro() {
        return intro;
    }
}
