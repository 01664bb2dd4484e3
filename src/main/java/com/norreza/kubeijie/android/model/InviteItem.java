package com.norreza.kubeijie.android.model;

/**
 * A job in the user's application or interview-invitation list (m.php?do=resume view=apply_list
 * and view=invite_list). id is the job id, used for JobDetailActivity and for deleting the entry.
 */
public class InviteItem {
    private String id;
    private String companyName;
    private String jobName;
    private String salary;
    private String workAddress;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
