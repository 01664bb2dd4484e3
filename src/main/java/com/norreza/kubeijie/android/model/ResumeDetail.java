/*
 * A Serializable holder for a full resume: personal details, education, rating and job count, two
 * lists of CodedText entries for projects and trainings, skills, and job preferences. Every member
 * is a plain getter or setter that stores or returns a value unchanged, with no validation and no
 * derived values, so completion, rating and experienceYears accept any int. Being Serializable, it
 * can be put into an Intent or Bundle as an extra, and serializing it also writes both lists and
 * every element in them.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResumeDetail implements Serializable {

    private String name;
    private int age;
    private String photo;
    private String address;
    private String phone;
    private String email;
    /**
     * Stored as any int the caller supplies; nothing here computes it from which other fields are
     * filled.
     */
    private int completion;
    private String school;
    private String education;
    private String major;

    /**
     * Plain numbers set by the caller; no code here increments or recalculates them.
     */
    private int rating;
    private int jobCount;

    /**
     * Serializing this object also serializes these lists, so every CodedText in them must itself
     * be serializable, or writeObject fails with NotSerializableException.
     */
    private ArrayList<CodedText> projects;
    private ArrayList<CodedText> trainings;
    private String skill;
    private String languages;
    private String certificates;

    /**
     * A separate whole number; it is not derived from projects, trainings or any text field.
     */
    private int experienceYears;

    private String objective;
    private String introduction;
    /**
     * Kept as text rather than a number, so any range or unit stays in whatever form the caller
     * set.
     */
    private String expectedSalary;
    private String workArea;
    private String availability;

    public String getName() {
        return name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getProjects; setTrainings behaves the same way.
     */
    public void setProjects(ArrayList<CodedText> projects) {
        this.projects = projects;
    }

    public String getAddress() {
        return address;
    }

    public void setExperienceYears(int experienceYears) {
        this.experienceYears = experienceYears;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTrainings(ArrayList<CodedText> trainings) {
        this.trainings = trainings;
    }

    public String getEducation() {
        return education;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchool() {
        return school;
    }

    public void setJobCount(int jobCount) {
        this.jobCount = jobCount;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMajor() {
        return major;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSkill() {
        return skill;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getLanguages() {
        return languages;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getCertificates() {
        return certificates;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public int getAge() {
        return age;
    }

    public void setCertificates(String certificates) {
        this.certificates = certificates;
    }

    public int getExperienceYears() {
        return experienceYears;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public String getObjective() {
        return objective;
    }

    public void setExpectedSalary(String expectedSalary) {
        this.expectedSalary = expectedSalary;
    }

    /**
     * Returns the stored list, which is null if setProjects was never called, so callers must
     * check before iterating.
     */
    public ArrayList<CodedText> getProjects() {
        return projects;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public ArrayList<CodedText> getTrainings() {
        return trainings;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExpectedSalary() {
        return expectedSalary;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAvailability() {
        return availability;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getCompletion() {
        return completion;
    }

    public int getJobCount() {
        return jobCount;
    }

    public String getWorkArea() {
        return workArea;
    }

    public int getRating() {
        return rating;
    }

    public String getPhoto() {
        return photo;
    }
}
