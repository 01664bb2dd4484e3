/*
 * Checks what a task's detail shows to a worker who has handed in. It also checks how each kind of
 * attachment opens from the image grid: an image opens the photo wall, a voice note opens a
 * playing dialog, and any other file asks for confirmation and starts FileDownloadServer. The
 * service does not run by itself here, so the test runs it and reads the saved file back. attach
 * seeds one stored file plus its task_file row. cell maps a flat index into the grid's rows of
 * three.
 */
package com.norreza.kubeijie.android.tasks;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.service.FileDownloadServer;
import com.norreza.kubeijie.android.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends TaskTestBase {

    /** An attachment stored as do=release stores one. */
    private String attach(JSONObject task, String name, String type, String content) throws Exception {
        // file_size is the string's char count. It equals the byte count only for ASCII content
        // like the values used here.
        String url = server.store().url(server.store().putFile(name, "application/octet-stream", content.getBytes("UTF-8")));
        server.store().table("task_file", "file_id").add(new JSONObject().put("task_id", task.getString("task_id"))
                .put("name", name).put("path", url).put("type", type).put("file_size", String.valueOf(content.length())));
        return url;
    }

    private static View cell(View grid, int index) {
        // Index 0 maps to row 0, column 0. Index 2 maps to row 0, column 2. Index 4 would map to
        // row 1, column 1.
        return ((ViewGroup) ((ViewGroup) grid).getChildAt(index / 3)).getChildAt(index % 3);
    }

    /**
     * A worker who handed in sees the publisher's phone and the description with its https link as
     * written; photo, voice note and document open as the host runs them.
     */
    @Test
    public void detailShowsTheTaskAndOpensItsAttachments() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("task_desc", "为新开的咖啡店设计标志，参考 https://www.example.com");
        String photo = attach(task, "logo.png", "image", "png");
        String voice = attach(task, "note.3gp", "flash", "voice");
        attach(task, "brief.doc", "other", "the brief");
        User worker = member("13800000002", "0");
        // A work row with status "0" makes the viewer a participant, which is why the publisher's
        // phone is shown and the button reads "已交稿".
        server.store().table("work", "work_id").add(new JSONObject().put("task_id", task.getString("task_id"))
                .put("uid", worker.uid).put("username", worker.username).put("work_status", "0"));
        logIn(worker);
        TaskDetailActivity a = detail("设计一个标志");
        assertEquals("￥500.00", text(a, R.id.nav_title));
        assertEquals("进行中", text(a, R.id.task_detail_time_tv_one));
        assertEquals("为新开的咖啡店设计标志，参考 https://www.example.com", text(a, R.id.task_desc_tv));
        assertEquals("13800000001", text(a, R.id.task_phone));
        assertEquals("已交稿", text(a, R.id.btn_bottom));
        click(a, R.id.task_phone);
        // Tapping the phone starts a dial intent whose data is a tel: URI built from the number.
        assertEquals("tel:13800000001", started(a).getDataString());
        View images = a.findViewById(R.id.imgGrid);
        cell(images, 0).performClick();
        PhotowallActivity wall = (PhotowallActivity) next(a);
        assertEquals(photo, wall.getIntent().getStringArrayListExtra("imgurls").get(0));
        assertEquals(1, ((ViewPager) wall.findViewById(R.id.vp_pager)).getAdapter().getCount());
        // The voice note's URL is registered with ShadowMediaPlayer, with a duration of 3000 ms
        // and no preparation delay, before its cell is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        cell(images, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clearing earlier started services makes getNextStartedService return the download
        // service started by the third cell.
        shadowOf(a).clearStartedServices();
        cell(images, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent download = shadowOf(a).getNextStartedService();
        assertEquals(FileDownloadServer.class.getName(), download.getComponent().getClassName());
        // The test creates the service and delivers the captured intent itself, with flags 0 and
        // start id 1. settle then lets the download finish.
        Robolectric.buildService(FileDownloadServer.class, download).create().startCommand(0, 1);
        settle();
        // The file lands in the app folder under the sd directory, keeping the attachment's name.
        File saved = new File(FileUtils.getSdDir(PathConfig.appFolder), "brief.doc");
        assertEquals("the brief", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
