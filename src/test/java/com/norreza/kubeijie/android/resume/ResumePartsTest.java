/*
 * Covers each list of the resume opened from the hub: education, work experience, training and
 * language are added through their form, edited and then deleted. Certificates are seeded directly
 * and only edited and deleted. Every added form is first saved empty to check the part's own error
 * toast. The pickers and text fields are then filled and saved, and the result is handed back to
 * the list. Both the list rows and the rows stored for the logged-in user are checked. opened must
 * follow the tap that starts the form, because handBack replays the request that opened recorded.
 */
package com.norreza.kubeijie.android.resume;

import android.app.Activity;
import android.widget.ListView;

import com.norreza.kubeijie.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stub.backend.User;

import static org.junit.Assert.*;

/** The resume's lists: each part added, edited and deleted by swipe from the hub. */
public class ResumePartsTest extends ResumeTestBase {

    /**
     * Set before each test and used by stored to filter every table by the logged-in user's uid.
     */
    private User me;

    @Before
    public void logIn() {
        me = loggedInUser(PHONE, "secret1");
    }

    private List<JSONObject> stored(String table, String idField) {
        // idField names the table's key column, as the store's table call takes it; the result
        // holds only this user's rows.
        return server.store().table(table, idField).where("uid", me.uid);
    }

    /** Saves the add/edit screen and hands its result back to the list. */
    private void save(Activity list, Activity form) {
        click(form, R.id.btn_save);
        assertEquals("保存成功", toast());
        // The list only refreshes after the form's result is delivered, so the row checks that
        // follow depend on this step.
        handBack(list, form);
    }

    /** Opens the row showing the text, retypes one field and saves, then deletes the row by swipe. */
    private void editThenDelete(Activity list, ListView rows, String shown, int field, String text,
                                String table, String idField, String key) throws Exception {
        tapItem(rows, shown);
        Activity edit = opened(list);
        type(edit, field, text);
        save(list, edit);
        // get(0) relies on the test having added exactly one row to the table.
        assertEquals(text, stored(table, idField).get(0).getString(key));
        assertTrue(rows(rows).contains(text));
        swipeDelete(rows, text);
        assertEquals("删除成功", toast());
        assertTrue(stored(table, idField).isEmpty());
        // The delete is checked on both sides: no stored row left and no row in the list showing
        // the text.
        assertFalse(rows(rows).contains(text));
    }

    @Test
    public void educationIsAddedEditedAndDeleted() throws Exception {
        Activity list = fromHub(R.id.lin_educational_bg);
        click(list, R.id.add_btn);
        Activity add = opened(list);
        // An empty education form fails on the graduation time check first.
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.graduation_time_err), toast());
        click(add, R.id.btn_cometime);
        // pickDate takes the month as 1 to 12, so September stays 9 here and shows as 09.
        pickDate(2013, 9, 1);
        click(add, R.id.btn_finishtime);
        pickDate(2017, 7, 1);
        type(add, R.id.school, "深圳大学");
        type(add, R.id.professional, "计算机");
        click(add, R.id.btn_education);
        choose("本科");
        click(add, R.id.btn_schoolform);
        choose("全日制");
        save(list, add);
        ListView rows = (ListView) list.findViewById(R.id.educa_listV);
        // The row shows school, degree and the two dates joined by a dash, each date padded to
        // two-digit month and day.
        assertTrue(rows(rows), rows(rows).contains("深圳大学\n本科\n2013-09-01—2017-07-01"));
        // The store keeps codes, not texts: the degree chosen is stored as 4 and the schooling
        // form as 1.
        assertEquals("4/1", stored("education", "edu_id").get(0).getString("degrees") + "/"
                + stored("education", "edu_id").get(0).getString("type"));
        editThenDelete(list, rows, "深圳大学", R.id.school, "北京大学", "education", "edu_id", "school");
    }

    @Test
    public void workExperienceIsAddedEditedAndDeleted() throws Exception {
        Activity list = fromHub(R.id.lin_workexpern);
        click(list, R.id.add_btn);
        Activity add = opened(list);
        click(add, R.id.btn_save);
        // An empty work form fails on the start time check.
        assertEquals(add.getString(R.string.start_time_err), toast());
        click(add, R.id.btn_cometime);
        pickDate(2017, 8, 1);
        click(add, R.id.btn_finishtime);
        pickDate(2020, 6, 1);
        type(add, R.id.danwei_name, "星辰科技");
        click(add, R.id.btn_hangye);
        choose("互联网/IT");
        type(add, R.id.job_name, "安卓工程师");
        click(add, R.id.btn_money);
        choose("8000-10000元");
        type(add, R.id.describe, "负责安卓应用开发");
        save(list, add);
        ListView rows = (ListView) list.findViewById(R.id.work_listV);
        // Work dates in the row show only year and month, though a full date was picked.
        assertTrue(rows(rows), rows(rows).contains("星辰科技\n安卓工程师\n2017-08—2020-06"));
        // Industry and wage range are stored as codes, 1 and 6 for the options chosen above.
        assertEquals("1/6", stored("resume_work", "job_id").get(0).getString("industry") + "/"
                + stored("resume_work", "job_id").get(0).getString("wages"));
        editThenDelete(list, rows, "星辰科技", R.id.danwei_name, "月亮科技", "resume_work", "job_id", "company_name");
    }

    @Test
    public void trainingIsAddedEditedAndDeleted() throws Exception {
        Activity list = fromHub(R.id.lin_train);
        click(list, R.id.add_btn);
        Activity add = opened(list);
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.start_time_err), toast());
        click(add, R.id.btn_starttime);
        pickDate(2018, 3, 1);
        click(add, R.id.btn_finishtime);
        pickDate(2018, 6, 30);
        type(add, R.id.theme, "安卓开发");
        type(add, R.id.agency, "青鸟学校");
        type(add, R.id.place, "深圳");
        type(add, R.id.certificate, "结业证书");
        save(list, add);
        ListView rows = (ListView) list.findViewById(R.id.train_listV);
        // A training row shows only the theme and the agency.
        assertTrue(rows(rows), rows(rows).contains("安卓开发\n青鸟学校"));
        editThenDelete(list, rows, "安卓开发", R.id.theme, "网页开发", "train", "train_id", "theme");
    }

    @Test
    public void languageIsAddedEditedAndDeleted() throws Exception {
        Activity list = fromHub(R.id.lin_language);
        click(list, R.id.add_btn);
        Activity add = opened(list);
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.language_err), toast());
        click(add, R.id.btn_langueage);
        choose("日语");
        click(add, R.id.btn_skill_level);
        choose("熟练");
        click(add, R.id.btn_spoken_language);
        choose("良好");
        type(add, R.id.grading, "N2");
        save(list, add);
        ListView rows = (ListView) list.findViewById(R.id.work_listV);
        assertTrue(rows(rows), rows(rows).contains("日语\n熟练\nN2"));
        // Language, skill level and spoken level are all stored as codes: 2, 3 and 2 for the
        // options chosen.
        assertEquals("2/3/2", stored("language", "lang_id").get(0).getString("langueage") + "/"
                + stored("language", "lang_id").get(0).getString("skill_level") + "/"
                + stored("language", "lang_id").get(0).getString("spoken_language"));
        editThenDelete(list, rows, "日语", R.id.grading, "N1", "language", "lang_id", "grading");
    }

    @Test
    public void certificatesAreEditedAndDeleted() throws Exception {
        // No add path is exercised for certificates; the row is seeded with a type code and
        // on_time as a string of seconds.
        server.store().table("certificate", "c_id").add(new JSONObject().put("uid", me.uid).put("c_name", "英语六级")
                .put("c_type", "4").put("on_time", "1592150400"));
        Activity list = fromHub(R.id.lin_cers);
        ListView rows = (ListView) list.findViewById(R.id.train_listV);
        // The row shows the type's text for code 4 and on_time as a year and month.
        assertTrue(rows(rows), rows(rows).contains("英语六级\n语言证书\n2020-06"));
        tapItem(rows, "英语六级");
        Activity edit = opened(list);
        type(edit, R.id.tv_cer_name, "英语专业八级");
        // Unlike the other parts, no toast is checked after saving a certificate, so save() isn't
        // used here.
        click(edit, R.id.btn_save);
        handBack(list, edit);
        assertTrue(rows(rows).contains("英语专业八级\n语言证书\n2020-06"));
        swipeDelete(rows, "英语专业八级");
        assertTrue(stored("certificate", "c_id").isEmpty());
        assertFalse(rows(rows).contains("英语专业八级"));
    }
}
