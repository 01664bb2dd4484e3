/*
 * Parses a server JSON reply into a list of Worker entries, each holding text fields copied from
 * one element of the reply's data array. parse checks the status, walks the data array, fills a
 * fresh Worker per element through its setters and hangs the list on one outer Worker that serves
 * only as a container. Callers read results through getWorkers on the returned object, whose own
 * profile fields stay unset.
 */
package com.norreza.kubeijie.android.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Worker {
    private String uid;
    private String rName;
    private String pic;
    private String ageExperience;
    private String school;
    private String industryTxt;
    private String professional;
    private String maxEducation;
    private String wages;
    private String wageTxt;
    private String industry;
    /**
     * Set only on the container returned by parse; each listed Worker leaves its own workers field
     * null.
     */
    private List<Worker> workers;

    /**
     * 解析工人列表，status 不为 1 或解析失败时返回 null
     *
     * @param s 服务端返回的 JSON 字符串
     */
    public static Worker parse(String s) {
        // The outer Worker is returned with workers still null when status is 1 but data is absent
        // or empty, so callers must null-check both the result and getWorkers(); e.g.
        // {"status":1,"data":[]} gives a non-null Worker with a null list.
        Worker w = new Worker();
        List<Worker> workers = null;
        try {
            JSONObject json = new JSONObject(s);
            // optInt yields 0 when status is missing or not numeric, so such a reply takes the
            // else branch and parse returns null; e.g. {"status":0} gives null.
            int status = json.optInt("status");
            if (status == 1) {
                JSONArray array = json.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    // The list is created only once at least one element exists, which is why an
                    // empty array leaves workers null rather than empty.
                    workers = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Worker worker = new Worker();
                        JSONObject obj = array.optJSONObject(i);
                        // Every key is read with optString, so a missing key does not throw and
                        // the order of these setter calls does not matter.
                        worker.setUid(obj.optString("uid"));
                        worker.setRName(obj.optString("r_name"));
                        worker.setAgeExperience(obj.optString("age_experience"));
                        worker.setIndustryTxt(obj.optString("industry_txt"));
                        worker.setIndustry(obj.optString("industry"));
                        worker.setMaxEducation(obj.optString("max_education"));
                        worker.setWageTxt(obj.optString("wage_txt"));
                        worker.setWages(obj.optString("wages"));
                        worker.setProfessional(obj.optString("professional"));
                        worker.setPic(obj.optString("pic"));
                        worker.setSchool(obj.optString("school"));

                        workers.add(worker);

                    }
                    w.setWorkers(workers);
                }
            }else {
                w = null;
            }
        } catch (JSONException e) {
            // Malformed JSON ends here: the partly built list is dropped and null returned, the
            // same result as a status other than 1, so callers cannot tell the two apart.
            w = null;
            e.printStackTrace();
        }
        return w;
    }

    public List<Worker> getWorkers() {
        return workers;
    }

    public void setWorkers(List<Worker> workers) {
        this.workers = workers;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRName() {
        return rName;
    }

    public void setRName(String rName) {
        this.rName = rName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAgeExperience() {
        return ageExperience;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getIndustryTxt() {
        return industryTxt;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getWageTxt() {
        return wageTxt;
    }

    public void setWages(String wages) {
        this.wages = wages;
    }

    public String getMaxEducation() {
        return maxEducation;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setAgeExperience(String ageExperience) {
        this.ageExperience = ageExperience;
    }

    public void setIndustryTxt(String industryTxt) {
        this.industryTxt = industryTxt;
    }

    public void setWageTxt(String wageTxt) {
        this.wageTxt = wageTxt;
    }

    public void setMaxEducation(String maxEducation) {
        this.maxEducation = maxEducation;
    }
}
