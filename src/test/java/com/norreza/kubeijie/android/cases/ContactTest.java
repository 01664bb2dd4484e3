/*
 * Exercises the message-and-call screen from two starts: a shop's page reached through the talents
 * tab, and an intent whose extras hide the number. The first test checks that a title is required
 * and that the message is stored from the logged-in user to the owner. It also checks that calling
 * is refused until the shadow telephony service reports a device id and a ready SIM; after that,
 * an ACTION_CALL intent to the owner's phone starts.
 */
package com.norreza.kubeijie.android.cases;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.norreza.kubeijie.android.ContactActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends CaseTestBase {

    /** From a shop's page (the talents tab's row): a titled message, then a call. */
    @Test
    public void aShopGetsAMessageAndACall() throws Exception {
        User me = user(PHONE);
        User owner = user("13800000002");
        shop(owner, "小王设计工作室", "1");
        logIn(PHONE);
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找人才");
        tapItem(list(tab(home, SuperiorFragment.class)), "小王设计工作室");
        ShopDetailActivity shop = (ShopDetailActivity) next(home);
        click(shop, R.id.ok_btn);
        ContactActivity a = (ContactActivity) next(shop);
        type(a, R.id.contact_content, "想请您设计一个标志");
        click(a, R.id.contact_send_btn);
        // Content alone is not enough: sending fails until contact_title is filled.
        assertEquals("请输入私信标题", toast());
        type(a, R.id.contact_title, "设计合作");
        click(a, R.id.contact_send_btn);
        assertEquals("私信发送成功", toast());
        assertTrue(a.isFinishing());
        // last finds the newest msg row addressed to the owner, which must be the one just sent.
        JSONObject sent = server.store().table("msg", "msg_id").last("to_uid", owner.uid);
        assertEquals(me.uid, sent.getString("uid"));
        assertEquals("设计合作", sent.getString("title"));

        // Fetched before the first call attempt so that its shadow can be changed between the two
        // clicks.
        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        click(a, R.id.contact_call);
        // With no device id and no ready SIM, the screen refuses to dial.
        assertEquals("本机无法拨打电话", toast());
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        click(a, R.id.contact_call);
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + owner.phone, call.getDataString());
    }

    /** From a task's detail the number is always hidden: no call button. */
    @Test
    public void aTaskOwnerCannotBeCalled() {
        user(PHONE);
        User owner = user("13800000002");
        logIn(PHONE);
        // The extras mobile_hidden 1 and tag TaskDetailActivity make the call button invisible,
        // while the passed name is still shown.
        ContactActivity a = open(ContactActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContactActivity.class).putExtra("uid", owner.uid).putExtra("name", owner.username)
                .putExtra("phone", owner.phone).putExtra("mobile_hidden", 1).putExtra("tag", "TaskDetailActivity"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.contact_call).getVisibility());
        assertEquals(owner.username, text(a, R.id.contact_name));
    }
}
