/*
 * Holds one resume, or one task repurposed into its fields, as sixteen plain fields plus an array
 * of PersonName certificates, each with a bare getter and setter. The ints age, workYears,
 * expectedSalary and status start at 0 until set, and Serializable lets the whole object, array
 * included, pass between screens.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A person's resume fields. The task lists reuse it as the carrier of one task (see
 * json/TaskParser: task_id in name, model_id in age, task_title in email, and so on), and it
 * travels between screens as the "FindRequireData" extra.
 */
public class Resume implements Serializable {
    /**
     * As in Publication, no serialVersionUID is declared, so adding or removing a field changes
     * the derived one and older serialized forms stop reading back.
     */
    private String name;
    /**
     * An unset int field reads 0, which cannot be told apart from a real value of 0, such as an
     * age or status set to zero.
     */
    private int age;
    private String email;
    private String address;
    private int workYears;
    private int expectedSalary;
    private String education;
    private String jobTitle;
    private int status;
    private String school;
    private String birthday;
    private String nation;
    private String politics;
    private String marital;
    private String intro;
    private String avatar;
    /**
     * PersonName implements Serializable, so the certificates array serializes with the resume; a
     * null array stays null.
     */
    private PersonName[] certificates;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getWorkYears() {
        return workYears;
    }

    public void setWorkYears(int workYears) {
        this.workYears = workYears;
    }

    public int getExpectedSalary() {
        return expectedSalary;
    }

    public void setExpectedSalary(int expectedSalary) {
        this.expectedSalary = expectedSalary;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getPolitics() {
        return politics;
    }

    public void setPolitics(String politics) {
        this.politics = politics;
    }

    public String getMarital() {
        return marital;
    }

    public void setMarital(String marital) {
        this.marital = marital;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored array, not a copy, so edits to its elements change this resume.
     */
    public PersonName[] getCertificates() {
        return certificates;
    }

    /**
     * Stores the caller's array as is; later changes the caller makes to it show here too.
     */
    public void setCertificates(PersonName[] certificates) {
        this.certificates = certificates;
    }
}
