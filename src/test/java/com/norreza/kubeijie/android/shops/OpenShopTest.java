package com.norreza.kubeijie.android.shops;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.MyShopSubmittedSuccessActivity;
import com.norreza.kubeijie.android.OpenShopActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.fragment.CompanyShopFragment;
import com.norreza.kubeijie.android.fragment.ShopAuthFragment;
import com.norreza.kubeijie.android.fragment.ShopRegisterFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OpenShopTest extends ShopTestBase {

    private User me;
    private HomeActivity home;
    private OpenShopActivity a;

    /** The open-shop screen from the side menu, for a user whose real-name record passed; the form of the tab. */
    private View form(String identity, String name, String tab, Class<? extends Fragment> type) throws Exception {
        me = loggedInUser("13800000001", "secret1");
        realName(me, identity, name);
        home = openHome();
        a = (OpenShopActivity) menu(home, 0);
        tap(a.findViewById(R.id.indicator), tab);
        return pick(a.getSupportFragmentManager().getFragments(), type).getView();
    }

    /** Submits the form: the screen it leads to. */
    private Activity submit(View form) {
        form.findViewById(R.id.now_register).performClick();
        settle();
        return next(a);
    }

    private JSONObject stored() {
        return server.store().table("shop", "shop_id").get(me.shopId);
    }

    /** The personal form, prefilled from the passed real-name record; then the shop page and the menu. */
    @Test
    public void opensAPersonalShopFromTheSideMenu() throws Exception {
        View form = form("personal", "李小龙", "个人", ShopRegisterFragment.class);
        assertFalse(form.findViewById(R.id.isusername_editText).isEnabled());
        form.findViewById(R.id.now_register).performClick();
        assertEquals(a.getString(R.string.shop_name_is_null), toast());
        type(form, R.id.shop_name, "小李设计");
        type(form, R.id.shop_detail, "专注标志设计");
        ShopDetailActivity shop = (ShopDetailActivity) submit(form);
        assertEquals("个人店铺", text(shop, R.id.nav_title));
        assertEquals("小李设计", text(shop, R.id.shopname));
        assertEquals("李小龙", stored().getString("realname"));
        assertEquals(me.shopId, prefs().getShopId());
        assertEquals(ShopDetailActivity.class, menu(home, 0).getClass());
    }

    /** The studio tab, filled from the same personal record, opens a studio shop. */
    @Test
    public void opensAStudioShop() throws Exception {
        View form = form("personal", "李小龙", "工作室", ShopAuthFragment.class);
        assertFalse(form.findViewById(R.id.certificate).isEnabled());
        type(form, R.id.shop_name, "小李工作室");
        assertEquals("工作室店铺", text(submit(form), R.id.nav_title));
        assertEquals("2", stored().getString("shop_type"));
    }

    /** The media store that Android hands the camera's file address to (the app targets an old SDK): it notes the file. */
    public static class CameraFiles extends Gallery {
        static File shot;

        @Override public Bundle call(String method, String path, Bundle extras) {
            shot = new File(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return out;
        }
    }

    /** The camera's shot of an ID card side: kept in the app's own folder. */
    private File shoot(View form, int side) throws IOException {
        Robolectric.setupContentProvider(CameraFiles.class, MediaStore.AUTHORITY);
        form.findViewById(side).performClick();
        ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list))
                .performItemClick(null, 0, 0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File shot = CameraFiles.shot;
        assertTrue(shot.getPath(), shot.getPath().startsWith(a.getExternalFilesDir(null).getPath()));
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }

    /** A studio without a passed personal record needs both ID photos; the camera's are gone once the shop is stored. */
    @Test
    public void studioTakesIdPhotosWithTheCamera() throws Exception {
        View form = form("company", "星辰科技有限公司", "工作室", ShopAuthFragment.class);
        type(form, R.id.shop_name, "小李工作室");
        type(form, R.id.isusername_editText, "李小龙");
        type(form, R.id.certificate, "110101199001011234");
        File front = shoot(form, R.id.card_zhengmian);
        File back = shoot(form, R.id.card_fanmian);
        assertEquals("工作室店铺", text(submit(form), R.id.nav_title));
        assertTrue(stored().getString("id_pic_back").startsWith(server.store().base));
        assertFalse(front.exists() || back.exists());
    }

    /** The company tab, selected, is filled from a company's passed record; the summary follows. */
    @Test
    public void companyTabIsPrefilledAndShowsTheSummary() throws Exception {
        View form = form("company", "星辰科技有限公司", "企业", CompanyShopFragment.class);
        assertFalse(form.findViewById(R.id.company_name).isEnabled());
        type(form, R.id.shop_name, "星辰设计");
        type(form, R.id.shop_detail, "企业设计服务");
        Activity done = submit(form);
        assertEquals("星辰科技有限公司", text(done, R.id.text_user_name));
        assertEquals("张三", text(done, R.id.text_leader));
        assertEquals("3", stored().getString("shop_type"));
    }

    /** A person's company shop needs the licence photo: the gallery's pick, then the crop's output. */
    @Test
    public void companyShopTakesTheCroppedLicencePhoto() throws Exception {
        View form = form("personal", "李小龙", "企业", CompanyShopFragment.class);
        type(form, R.id.shop_name, "小李工作室");
        type(form, R.id.shop_detail, "品牌设计");
        type(form, R.id.company_name, "小李设计有限公司");
        type(form, R.id.business_entity, "李小龙");
        type(form, R.id.company_num, "440300000000001");
        form.findViewById(R.id.now_register).performClick();
        assertEquals(a.getString(R.string.id_pic_company_is_null), toast());
        pickPhoto(a, R.id.company_img);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(MyShopSubmittedSuccessActivity.class, submit(form).getClass());
        assertEquals("小李设计有限公司", stored().getString("realname"));
        assertTrue(stored().getString("company_card_pic").startsWith(server.store().base));
    }
}
