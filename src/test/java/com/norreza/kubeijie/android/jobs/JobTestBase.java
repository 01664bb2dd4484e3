package com.norreza.kubeijie.android.jobs;

import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ScreenTestBase;

import org.json.JSONObject;

import stub.backend.User;

/**
 * The job screens' tests: companies, jobs and resumes other users have stored on the back end, in
 * the fields and codes their screens store (company nature and scale 1-based, welfare 1-based
 * positions, industry a job industry id; job nature, sex, eduction 0-based, wages 1-based).
 */
abstract class JobTestBase extends ScreenTestBase {

    /** boss's company 星辰科技 (Internet/IT, private, 20-99 people, 五险一金 and 周末双休). */
    JSONObject company(User boss) throws Exception {
        JSONObject co = server.store().table("company", "e_id").add(new JSONObject().put("uid", boss.uid)
                .put("name", "星辰科技").put("industry", "1").put("nature", "1").put("scale", "2")
                .put("welfare", "1,3").put("contact", "李经理").put("phone", "0755-12345678")
                .put("email", "hr@xingchen.com").put("address", "深圳市南山区科技园").put("zipcode", "518000")
                .put("intro", "专注移动互联网开发"));
        boss.enterpriseId = co.getString("e_id");
        return co;
    }

    /** A full-time job of boss's company, posted today for 30 days: 本科, 6000-8000元, 3 people. */
    JSONObject job(User boss, String name) throws Exception {
        return server.store().table("job", "position_id").add(new JSONObject().put("uid", boss.uid)
                .put("e_id", boss.enterpriseId).put("name", name).put("nature", "0").put("sex", "0")
                .put("eduction", "4").put("wages", "5").put("number", "3").put("release_day", "30")
                .put("duty", "负责安卓客户端开发").put("area", "广东省,深圳市,南山区")
                .put("pub_time", String.valueOf(server.store().now())));
    }

    /** u's open resume (name, full-time, Internet/IT, 8000-10000元 in 深圳) and a 本科 degree. */
    JSONObject resume(User u, String name) throws Exception {
        server.store().table("education", "edu_id").add(new JSONObject().put("uid", u.uid)
                .put("school", "深圳大学").put("degrees", "4").put("professional", "软件工程"));
        return server.store().table("resume", "r_id").add(new JSONObject().put("uid", u.uid).put("r_name", name)
                .put("p_nature", "0").put("industry", "1").put("wages", "6").put("work_province", "广东省")
                .put("work_city", "深圳市").put("job_name", "安卓开发").put("resume_status", "1"));
    }

    /** The list of the home screen's tab of this title, as the user taps it on the tab strip. */
    ListView tabList(HomeActivity home, String title, Class<?> tab) {
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), title);
        return list(tab(home, tab));
    }

    /** Opens the right menu of the home screen's tab (menuId its frame), picks the options and confirms. */
    void filter(HomeActivity home, int menuId, String... options) {
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(menuId);
        for (String option : options) {
            tap(menu, option);
        }
        tap(menu, "确定");
    }

    /** A user with a company, logged in on the device as a login leaves them (enterprise id in the prefs). */
    User boss() throws Exception {
        User boss = loggedInUser("13800000009", "secret1");
        company(boss);
        prefs().setEnterpriseId(boss.enterpriseId);
        return boss;
    }
}
