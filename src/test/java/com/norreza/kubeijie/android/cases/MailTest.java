/*
 * Tests the mailbox: reading a message, following its link, replying and deleting it; sending to
 * an account, with messages to oneself refused; and switching boxes through the filter popup,
 * paging by ten and swipe delete. message seeds a msg row directly in the store. count reads the
 * number of messages without the list's extra rows. box switches the shown box through the title
 * popup. Each test logs in through the login screen and opens the mailbox from side menu entry 14.
 */
package com.norreza.kubeijie.android.cases;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.MailboxDetailActivity;
import com.norreza.kubeijie.android.MyMailboxActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TalentdetailActivity;
import com.norreza.kubeijie.android.WriteMailActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.MessageCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MailTest extends CaseTestBase {

    /** A private message from one user to another, as do=msg view=send stores it. */
    private JSONObject message(User from, User to, String title, String content) throws Exception {
        return server.store().table("msg", "msg_id").add(new JSONObject().put("uid", from.uid)
                .put("username", from.username).put("to_uid", to.uid).put("to_username", to.username)
                .put("title", title).put("msg_content", content).put("on_time", String.valueOf(server.store().now()))
                .put("view_status", 0));
    }

    private static int count(ListView list) {
        // The adapter is a HeaderViewListAdapter, so the wrapped adapter's count gives the
        // messages alone, without header or footer rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Picks a box in the title's popup. */
    private void box(MyMailboxActivity a, int radioId) {
        click(a, R.id.title_btn);
        // The popup is taken as the application's latest popup window, so title_btn must be
        // clicked first.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(radioId).performClick();
        settle();
    }

    @Test
    public void aMessageIsReadItsLinkFollowedRepliedToAndDeleted() throws Exception {
        User me = user(PHONE), shop = user("13800000002");
        // The body ends with a talent page URL of the stub server, which the detail screen turns
        // into a clickable span.
        JSONObject m = message(shop, me, "设计合作", "看看我的店铺 " + server.store().url("index.php?do=talent&uid=" + shop.uid));
        logIn(PHONE);
        MyMailboxActivity box = (MyMailboxActivity) menu(openHome(), 14);
        ListView list = (ListView) box.findViewById(R.id.mailbox_listV);
        tapItem(list, "设计合作");
        MailboxDetailActivity detail = (MailboxDetailActivity) next(box);
        assertEquals(shop.username, text(detail, R.id.mailboxdetail_content));
        // m is the stored object, so opening the detail sets its view_status to 1.
        assertEquals(1, m.getInt("view_status"));
        // The detail already carries result 101 while still open.
        assertEquals(101, shadowOf(detail).getResultCode()); // the mailbox reloads when it is back
        TextView body = (TextView) detail.findViewById(R.id.mailboxdetail_desc);
        ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
        assertEquals(TalentdetailActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        click(detail, R.id.sendback_btn);
        WriteMailActivity reply = (WriteMailActivity) next(detail);
        type(reply, R.id.content_EditText, "好的，请联系我");
        click(reply, R.id.btn_sendMsm);
        assertEquals("私信发送成功", toast());
        JSONObject sent = server.store().table("msg", "msg_id").last("to_uid", shop.uid);
        // The reply's title ends with a colon followed by the original title.
        assertTrue(sent.getString("title").endsWith(":设计合作"));
        click(detail, R.id.delete_btn);
        confirm(null);
        assertEquals("删除成功", toast());
        // Deleting finishes the detail. Handing its result to the mailbox reloads the list to zero
        // messages and sets the mailbox's own result to 200.
        back(box, detail);
        assertEquals(0, count(list));
        assertEquals(200, shadowOf(box).getResultCode()); // the side menu refreshes
    }

    /** Written to an account; the recipient reads it in their own mailbox. */
    @Test
    public void aNewMessageReachesTheAccountsMailbox() throws Exception {
        user(PHONE);
        User other = user("13800000002");
        logIn(PHONE);
        MyMailboxActivity box = (MyMailboxActivity) menu(openHome(), 14);
        click(box, R.id.ok_btn);
        WriteMailActivity write = (WriteMailActivity) next(box);
        type(write, R.id.addressee_editText, PHONE);
        type(write, R.id.msmtitle_editText, "你好");
        type(write, R.id.content_EditText, "关于设计任务");
        click(write, R.id.btn_sendMsm);
        // Addressing the logged-in user's own phone is refused.
        assertEquals("不能给自己发私信", toast());
        type(write, R.id.addressee_editText, other.username);
        click(write, R.id.btn_sendMsm);
        assertEquals("私信发送成功", toast());
        back(box, write);
        // After the message is sent, the mailbox shows the box titled 发件箱, which lists the new
        // message.
        assertEquals("发件箱", text(box, R.id.nav_title));
        assertTrue(rows((ListView) box.findViewById(R.id.mailbox_listV)).contains("你好"));
        // Logging in again through the login screen switches the device user, so a newly opened
        // mailbox shows other's received message.
        logIn(other.username);
        MyMailboxActivity theirs = open(MyMailboxActivity.class);
        assertTrue(rows((ListView) theirs.findViewById(R.id.mailbox_listV)).contains("关于设计任务"));
    }

    /** Boxes: system, personal (received), sent; ten a page; swipe delete, but not from the sender's box. */
    @Test
    public void boxesFilterPageAndDeleteOnTheirOwnSide() throws Exception {
        User me = user(PHONE), shop = user("13800000002");
        // Eleven received messages, one sent and one system notice. The default box shows ten on
        // its first page and thirteen after load-more, so it holds all three kinds.
        for (int i = 1; i <= 11; i++) {
            message(shop, me, "第" + i + "封", "内容" + i);
        }
        message(me, shop, "我发出的", "内容");
        MessageCalls.notice(server.store(), me, "系统通知", "您的店铺已开通");
        logIn(PHONE);
        MyMailboxActivity box = (MyMailboxActivity) menu(openHome(), 14);
        ListView list = (ListView) box.findViewById(R.id.mailbox_listV);
        assertEquals(10, count(list));
        layOut(list, 4000);
        tap(list, "点击或上拉加载更多");
        assertEquals(13, count(list));
        // radio2 holds the single notice, radio3 the first page of the eleven received messages,
        // and radio4 the one sent message.
        box(box, R.id.radio2);
        assertEquals(1, count(list));
        assertTrue(rows(list).contains("系统通知"));
        box(box, R.id.radio3);
        assertEquals(10, count(list));
        box(box, R.id.radio4);
        assertEquals(1, count(list));
        swipeMenu(list, "我发出的", 0);
        confirm(null);
        assertEquals("删除成功", toast());
        assertEquals(0, count(list));
        // Deleting from the sender's box leaves the row in the store, where the recipient still
        // finds it.
        assertNotNull(server.store().table("msg", "msg_id").last("to_uid", shop.uid)); // still in the shop's box
    }
}
