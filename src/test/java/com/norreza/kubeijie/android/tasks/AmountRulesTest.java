package com.norreza.kubeijie.android.tasks;

import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementNextAcitivty;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** The amounts each mode of step 2 accepts, and the budgets of agency tenders from the cash rules. */
public class AmountRulesTest extends TaskTestBase {

    private RequirementNextAcitivty form(String mode) {
        logIn(member("13800000001", "0"));
        RequirementNextAcitivty step2 = secondStep("设计一个标志");
        click(step2, R.id.publish_moshiBtn);
        pickInPopup(step2, mode);
        type(step2, R.id.time_EditText, "5");
        return step2;
    }

    private static void prize(RequirementNextAcitivty a, int row, String amount) {
        ((TextView) a.getWindow().getDecorView().findViewWithTag("money" + row)).setText(amount);
    }

    private void later(RequirementNextAcitivty a) {
        click(a, R.id.publish_moneyBtn);
        pickInPopup(a, "稍后托管");
    }

    /** Multiple rewards: the prizes must add up to the amount; then they are stored with the task. */
    @Test
    public void prizesMustAddUpToTheAmount() throws Exception {
        RequirementNextAcitivty a = form("多人悬赏");
        type(a, R.id.money_editText, "1000");
        prize(a, 0, "600");
        prize(a, 1, "500");
        later(a);
        click(a, R.id.requirement_publishBtn);
        assertEquals(a.getString(R.string.jiangjin_budengyu), toast());
        prize(a, 1, "400");
        click(a, R.id.requirement_publishBtn);
        assertEquals("任务发布成功", toast());
        JSONObject t = server.store().table("task", "task_id").get("1");
        assertEquals("2/[\"600\",\"400\"]/2/0", t.getString("model_id") + "/" + t.getJSONArray("prizes") + "/"
                + t.getString("work_count") + "/" + t.getString("is_trust"));
    }

    /** Piece rewards pay at least 3 a piece; a hire at least 100, and the tasks tab lists it at its amount. */
    @Test
    public void pieceRewardsAndHiresHaveTheirMinimums() {
        RequirementNextAcitivty a = form("选稿悬赏");
        type(a, R.id.xuangaoshu_text, "10");
        type(a, R.id.money_editText, "20");
        click(a, R.id.requirement_publishBtn);
        assertEquals(a.getString(R.string.budiyu3), toast());
        click(a, R.id.publish_moshiBtn);
        pickInPopup(a, "雇佣");
        type(a, R.id.money_editText, "50");
        click(a, R.id.requirement_publishBtn);
        assertEquals(a.getString(R.string.guyong), toast());
        assertTrue(server.store().table("task", "task_id").all().isEmpty());
        type(a, R.id.money_editText, "2500");
        click(a, R.id.requirement_publishBtn);
        assertEquals("任务发布成功", toast());
        String listed = rows(taskList(tasksTab()));
        assertTrue(listed, listed.contains("￥2500") && !listed.contains("100-500元"));
    }

    /** An agency tender's budget is a cash rule of the login's list (the market shows its range); its restrictions are kept. */
    @Test
    public void agencyTenderTakesItsBudgetFromTheCashRules() throws Exception {
        RequirementNextAcitivty a = form("代理招标");
        click(a, R.id.pay_moneyBtn);
        pickInPopup(a, "500-1000元");
        click(a, R.id.fabu_yaoqiu_check);
        click(a, R.id.yuan);
        click(a, R.id.shou);
        click(a, R.id.tijiao);
        click(a, R.id.requirement_publishBtn);
        assertEquals("任务发布成功", toast());
        JSONObject t = server.store().table("task", "task_id").get("1");
        assertEquals("4/1/2/1/1/0", t.getString("model_id") + "/" + t.getString("task_type") + "/" + t.getString("task_cash_coverage")
                + "/" + t.getString("original") + "/" + t.getString("aftermarket") + "/" + t.getString("carry_out"));
        assertTrue(rows(taskList(tasksTab())).contains("500-1000元"));
    }
}
