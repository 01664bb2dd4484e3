/*
 * Checks the rules under the resume screens, mostly without driving whole flows. The
 * JsonModelParser methods are fed small inputs, and the tests assert which keys reach which
 * getters and how missing keys or data behave. A StringUtils e-mail check is also covered. The two
 * pickers are tested by opening a single activity with Robolectric and reading the text the picker
 * writes back.
 */
package com.norreza.kubeijie.android.resume;

import android.content.Intent;
import android.widget.NumberPicker;

import com.norreza.kubeijie.android.AddEducationActivity;
import com.norreza.kubeijie.android.JobIntensionActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.Education;
import com.norreza.kubeijie.android.model.InviteItem;
import com.norreza.kubeijie.android.model.WorkHistoryEntry;
import com.norreza.kubeijie.android.model.LanguageInfo;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.model.TrainInfo;
import com.norreza.kubeijie.android.util.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

/** The rules the resume screens rest on: parsing each part's answer, the e-mail check, the date and area pickers. */
public class ResumeRulesTest extends ResumeTestBase {

    @Test
    public void eachPartIsParsedFromItsList() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's JSONObject accepts.
        Education edu = JsonModelParser.parseCategories(new JSONObject("{data:[{edu_id:'3',school:'深圳大学',"
                + "degrees:'4',degrees_txt:'本科',type:'1',admission_time:'2013-09-01'}]}")).get(0);
        // Each code and its text come from separate keys: degrees gives 4 and degrees_txt gives
        // the text.
        assertEquals("3/深圳大学/4/本科/1/2013-09-01", edu.getEduId() + "/" + edu.getSchool() + "/" + edu.getDegrees()
                + "/" + edu.getDegreesText() + "/" + edu.getType() + "/" + edu.getAdmissionTime());
        // The industry comes back through getIndustryCode as the raw code, here 1.
        WorkHistoryEntry work = JsonModelParser.parseNotices(new JSONObject("{data:[{job_id:'7',company_name:'星辰科技',"
                + "industry:'1',wages:'6',start_time:'2017-08'}]}")).get(0);
        assertEquals("7/星辰科技/1/6/2017-08", work.getJobId() + "/" + work.getCompanyName() + "/"
                + work.getIndustryCode() + "/" + work.getWages() + "/" + work.getStartTime());
        // parseServices takes a string and accepts both a bare array and an object whose data
        // holds the array; the two inputs must give the same shape.
        TrainInfo bare = JsonModelParser.parseServices("[{train_id:'5',theme:'安卓开发'}]").get(0);
        TrainInfo wrapped = JsonModelParser.parseServices("{status:1,data:[{train_id:'6',theme:'网页开发'}]}").get(0);
        assertEquals("5/安卓开发 6/网页开发", bare.getTrainId() + "/" + bare.getTheme() + " "
                + wrapped.getTrainId() + "/" + wrapped.getTheme());
        LanguageInfo lang = JsonModelParser.parseAds(new JSONObject("{data:[{lang_id:'2',langueage:'2',"
                + "langueage_txt:'日语',skill_level:'3',skill_level_txt:'熟练',grading:'N2'}]}")).get(0);
        assertEquals("2/2/日语/3/熟练/N2", lang.getLangId() + "/" + lang.getLangueage() + "/" + lang.getLangueageTxt()
                + "/" + lang.getSkillLevel() + "/" + lang.getSkillLevelTxt() + "/" + lang.getGrading());
    }

    /** The job id is the row's id (for the detail and the delete); a row missing a key ends the list. */
    @Test
    public void jobRecordsKeepTheRowsBeforeABrokenOne() throws Exception {
        // The second row lacks work_city, so of the two rows given only the first comes back.
        List<InviteItem> items = JsonModelParser.parseJobBriefs(new JSONObject("{data:["
                + "{job_id:'9',e_name:'星辰科技',job_name:'安卓工程师',update_time:'2026-01-02',wages_name:'面议',work_city:'深圳市'},"
                + "{job_id:'10',e_name:'月亮科技',job_name:'测试',update_time:'2026-01-03',wages_name:'面议'}]}"));
        assertEquals(1, items.size());
        InviteItem i = items.get(0);
        // getId returns the row's job_id, 9 here.
        assertEquals("9/星辰科技/安卓工程师/2026-01-02/面议/深圳市", i.getId() + "/" + i.getCompanyName() + "/"
                + i.getJobName() + "/" + i.getDate() + "/" + i.getSalary() + "/" + i.getWorkAddress());
    }

    /** Codes and texts are read from their own keys; a missing code is Integer.MIN_VALUE; no data gives null. */
    @Test
    public void resumeInfoKeepsCodesAndTexts() {
        // Parsed from a string whose status is 1 and whose data is an object.
        ResumeInfo r = JsonModelParser.parseShopDetail("{status:1,data:{uid:'4',r_name:'王五',r_sex:'2',"
                + "r_sex_txt:'女',wages:'5',wages_txt:'6000-8000元',resume_status:'0'}}");
        assertEquals("4/王五/2/女/5/6000-8000元/0", r.getUid() + "/" + r.getRealName() + "/" + r.getSex() + "/"
                + r.getSexText() + "/" + r.getWagesType() + "/" + r.getWagesText() + "/" + r.getResumeStatus());
        // industry is absent from the input, so its getter falls back to the minimum int.
        assertEquals(Integer.MIN_VALUE, r.getIndustry());
        // A status of 0 with an empty data string yields no object at all.
        assertNull(JsonModelParser.parseShopDetail("{status:0,msg:'未知接口',data:''}"));
    }

    /** An e-mail address needs a dot after its @ that does not end it; a dot before the @ doesn't count. */
    @Test
    public void emailNeedsADotAfterTheAt() {
        // Dots appear both before and after the @ here; only the one after it makes the address
        // pass.
        assertTrue(StringUtils.isValidEmail("jing.oy@example.cn"));
        assertFalse(StringUtils.isValidEmail("jing.oy@example"));
        assertFalse(StringUtils.isValidEmail("jing@example."));
    }

    /** Month and day are padded to two digits. */
    @Test
    public void datePickerGivesPaddedDates() {
        // Opened without extras, so the form starts empty.
        AddEducationActivity a = open(AddEducationActivity.class);
        click(a, R.id.btn_finishtime);
        // Month 7 and day 1 come out as 07 and 01.
        pickDate(2015, 7, 1);
        assertEquals("2015-07-01", text(a, R.id.finishtime));
        click(a, R.id.btn_finishtime);
        // Values that already have two digits, 12 and 25, pass through unchanged.
        pickDate(2015, 12, 25);
        assertEquals("2015-12-25", text(a, R.id.finishtime));
    }

    /** The picker opens on the resume's province and city; another province brings its own cities. */
    @Test
    public void areaPickerOpensOnTheStoredPlace() throws Exception {
        // The resume holds only the place, which is all the area picker reads to choose its
        // starting rows.
        ResumeInfo resume = new ResumeInfo(new JSONObject("{work_province:'广东省',work_city:'深圳市'}"));
        JobIntensionActivity a = open(JobIntensionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobIntensionActivity.class).putExtra("data", resume));
        click(a, R.id.btn_jobaddress);
        NumberPicker provinces = find(popup().getContentView(), NumberPicker.class);
        // The wheel's value is an index into its displayed values, so this reads the province it
        // stands on.
        assertEquals("广东省", provinces.getDisplayedValues()[provinces.getValue()]);
        // Confirming without turning either wheel keeps the stored city as well.
        tap(popup().getContentView(), "确定");
        assertEquals("广东省-深圳市", text(a, R.id.jobaddress));
        click(a, R.id.btn_jobaddress);
        // Rows 0 and 0 are the first province and the first of its cities.
        chooseArea(0, 0);
        assertEquals("北京-北京市", text(a, R.id.jobaddress));
    }
}
