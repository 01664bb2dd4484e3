package com.norreza.kubeijie.android.resume;

import com.norreza.kubeijie.android.JobIntensionActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ResumeManagementActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class ResumeHubTest extends ResumeTestBase {

    /** Nature, an industry from the server's job industries, wages, place and job name. */
    @Test
    public void jobIntentionIsSaved() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        ResumeManagementActivity hub = hub();
        click(hub, R.id.lin_job_intention);
        JobIntensionActivity a = (JobIntensionActivity) next(hub);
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
        assertEquals("1/3/5/数学老师/广东省/深圳市", r.getString("p_nature") + "/" + r.getString("industry") + "/"
                + r.getString("wages") + "/" + r.getString("job_name") + "/" + r.getString("work_province")
                + "/" + r.getString("work_city"));
    }
}
