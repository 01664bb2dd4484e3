/*
 * Drives the resume hub and the sub-screens it opens: certificates, personal details, job
 * intention and self-evaluation. Each test logs in and opens a sub-screen from the hub. It first
 * saves an incomplete form to get its message, then fills the form and saves. Finally it checks
 * both the hub's texts and the resume row the store keeps for the user. The hub's update time
 * starting with today's date shows a save reached the hub.
 */
package com.norreza.kubeijie.android.resume;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;

import com.norreza.kubeijie.android.AddCerActivity;
import com.norreza.kubeijie.android.CersActivity;
import com.norreza.kubeijie.android.JobIntensionActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ResumePersionMessageActivity;
import com.norreza.kubeijie.android.SelfEvaluationActivity;
import com.norreza.kubeijie.android.receiver.TimeReceiver;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ResumeHubTest extends ResumeTestBase {

    /**
     * Only the date part, e.g. 2025-01-01, so a prefix check ignores the time of day.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * The newest resume row for u, read again each time so a check sees what the last save stored.
     */
    private JSONObject resume(User u) {
        return server.store().table("resume", "r_id").last("uid", u.uid);
    }

    /** The stored resume loads; a new certificate moves the update time; status and visibility are saved. */
    @Test
    public void hubSavesTheStatusAndVisibility() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        server.store().table("resume", "r_id").add(new JSONObject().put("uid", u.uid).put("r_name", "张三")
                .put("email", "zhang@example.com").put("job_status", "1").put("resume_status", "1")
                .put("update_time", "2025-01-01 10:00:00"));
        CersActivity cers = (CersActivity) fromHub(R.id.lin_cers);
        // job_status 1 shows as 离职，正在找工作, and the stored update_time is shown as is.
        assertEquals("张三/" + PHONE + "/zhang@example.com/离职，正在找工作/2025-01-01 10:00:00",
                text(hub, R.id.use_name) + "/" + text(hub, R.id.phone) + "/" + text(hub, R.id.email) + "/"
                        + text(hub, R.id.job_state) + "/" + text(hub, R.id.time));
        click(cers, R.id.add_btn);
        AddCerActivity add = (AddCerActivity) next(cers);
        click(add, R.id.btn_save);
        assertEquals("请选择证书类型", toast());
        click(add, R.id.btn_cer_type);
        choose("语言证书");
        click(add, R.id.btn_cer_time);
        pickDate(2020, 6, 15);
        type(add, R.id.tv_cer_name, "英语六级");
        click(add, R.id.btn_save);
        // A successful certificate save closes the add screen rather than toasting.
        assertTrue(add.isFinishing());
        // The hub showed 2025-01-01 before, so today's date here means adding the certificate
        // moved the resume's update time.
        assertTrue(text(hub, R.id.time).startsWith(today()));
        click(hub, R.id.lin_job_state);
        choose("在职，暂不考虑");
        ((CheckBox) hub.findViewById(R.id.chexkbox)).performClick();
        click(hub, R.id.save_btn);
        assertEquals("保存成功", toast());
        assertTrue(hub.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(hub); // as the system ends it
        // Once destroyed, the hub must have unregistered its TimeReceiver; a leftover one would
        // still be listed here.
        for (ShadowApplication.Wrapper w : shadowOf(hub.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof TimeReceiver);
        }
        // 在职，暂不考虑 is stored as job_status 3.
        assertEquals("3/0", resume(u).getString("job_status") + "/" + resume(u).getString("resume_status"));
    }

    /** Name, sex, dates, the area table's province and city, contacts, and the gallery's picture cropped as the avatar. */
    @Test
    public void personalDetailsAreSavedWithTheAvatar() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        click(hub(), R.id.ok_btn);
        ResumePersionMessageActivity a = (ResumePersionMessageActivity) opened(hub);
        click(a, R.id.btn_save);
        assertEquals(a.getString(R.string.user_name_err), toast());
        type(a, R.id.personal_name, "李四");
        click(a, R.id.btn_sex);
        choose("女");
        click(a, R.id.btn_birthday);
        pickDate(1995, 5, 12);
        click(a, R.id.btn_graduation_time);
        pickDate(2017, 7, 1);
        click(a, R.id.btn_account_address);
        // The stored province and city are checked below as 广东省 and 深圳市.
        chooseArea(2, 1);
        click(a, R.id.btn_work_time);
        choose("1-3年");
        type(a, R.id.card_id, "440300199505120021");
        type(a, R.id.phone, "13900000009");
        type(a, R.id.email, "li.si@example.com");
        type(a, R.id.tx_address, "科技园1号");
        pickPhoto(a, R.id.btn_personal_img);
        // The picked photo leads to a crop request. Its EXTRA_OUTPUT file is filled with the
        // gallery picture before a RESULT_OK reply, as a crop app would do, and these bytes must
        // come back from the stored pic URL.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(picture(a).toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        byte[] avatar = Files.readAllBytes(cropped.toPath());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(a, R.id.btn_save);
        assertEquals("保存成功", toast());
        handBack(hub, a);
        assertEquals("李四/13900000009", text(hub, R.id.use_name) + "/" + text(hub, R.id.phone));
        JSONObject r = resume(u);
        // 女 is stored as r_sex 2, the picked dates as yyyy-MM-dd, and 1-3年 as work_experience 2.
        assertEquals("2/1995-05-12/2017-07-01/广东省/深圳市/2", r.getString("r_sex") + "/" + r.getString("birthday")
                + "/" + r.getString("graduation") + "/" + r.getString("account_province") + "/"
                + r.getString("account_city") + "/" + r.getString("work_experience"));
        try (InputStream served = new URL(r.getString("pic")).openStream()) {
            assertTrue(Arrays.equals(avatar, served.readAllBytes()));
        }
    }

    /** Nature, an industry from the server's job industries, wages, place and job name. */
    @Test
    public void jobIntentionIsSaved() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        JobIntensionActivity a = (JobIntensionActivity) fromHub(R.id.lin_job_intention);
        click(a, R.id.btn_save);
        // The nature is the first thing checked, so an empty form names it.
        assertEquals(a.getString(R.string.job_xingzhi_choose), toast());
        click(a, R.id.btn_jobnature);
        choose("兼职");
        click(a, R.id.btn_industry);
        chooseIndustry("服务业", "教育/培训");
        click(a, R.id.btn_wages);
        choose("6000-8000元");
        click(a, R.id.btn_jobaddress);
        chooseArea(2, 1);
        type(a, R.id.job_name, "数学老师");
        click(a, R.id.btn_save);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        JSONObject r = server.store().table("resume", "r_id").last("uid", u.uid);
        // 兼职 is stored as p_nature 1, 教育/培训 as industry 3, and 6000-8000元 as wages 5, the same
        // code job() uses for that range.
        assertEquals("1/3/5/数学老师/广东省/深圳市", r.getString("p_nature") + "/" + r.getString("industry") + "/"
                + r.getString("wages") + "/" + r.getString("job_name") + "/" + r.getString("work_province")
                + "/" + r.getString("work_city"));
    }

    /** Under five characters gets the screen's message; then it is saved and the hub's time moves. */
    @Test
    public void selfEvaluationIsSaved() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        SelfEvaluationActivity a = (SelfEvaluationActivity) fromHub(R.id.lin_evalua);
        // Two characters, under the five the screen asks for.
        type(a, R.id.eva_edit, "踏实");
        click(a, R.id.btn_save);
        assertEquals(a.getString(R.string.selfevaluation_err), toast());
        type(a, R.id.eva_edit, "踏实肯干，善于沟通");
        click(a, R.id.btn_save);
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
        assertEquals("踏实肯干，善于沟通", resume(u).getString("evaluation"));
        assertTrue(text(hub, R.id.time).startsWith(today()));
    }
}
