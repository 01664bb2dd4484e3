// Part of the back end stand-in (see BackendServer): a shop's case categories and portfolio cases,
// the success-case articles, the shop's tags and the user's startup projects: do=cate views list,
// add, edit, del (CaseActivity, CaseManagementEditActivity); do=case views list, del, file, edit
// (multipart photos "0", "1", ...), delupload, suc_detail (CaseManagement*Activity,
// SuccessCaseDetailActivity); do=tag views showtag, edittag, deltag (MyTagActivity,
// TagManagerActivity); do=resume views get_enterprise, set_enterprise (multipart photos filePath0..),
// enterprise_detail (StartBusinessActivity, AddBusinessActivity, ProjectActivity) and delEnterprise,
// to which ResumeCalls hands resume view=del_info del_type=enterprise. Tables written: case_cate (cate_id: uid, cate_name),
// case (case_id: uid, shop_id, cate_id, case_name, case_desc, case_pic = its first photo, pics = all
// its photos), case_file (file_id: case_id, save_name, width, height), tag (tag_id: uid, indus_id),
// project (e_id: uid, e_name, team_name, team_member, e_intro, add_time, files) and project_file
// (file_id: e_id, save_name). The success-case articles are seeds (read only).
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class CaseCalls {

    /** What a case's case_type puts before its category name (the app cuts 3 characters off). */
    static final String CATE_PREFIX = "分类：";
    static final String NO_CATE = "未分类";
    /** The most tags a shop may have (TagManagerAdapter's limit). */
    static final int MAX_TAGS = 10;
    /** Success-case articles art_id:title:text:colour of each picture. */
    private static final String ARTICLES = "1:连锁餐饮品牌全案设计:<p>一家连锁餐饮企业在平台发布标志与门店设计需求，"
            + "三天内收到四十余份稿件，最终选定的方案已用于全国门店。</p>:E53935,FB8C00;"
            + "2:企业官网改版:<p>一家制造企业通过平台招标完成官网改版，上线后咨询量明显增长。</p>:43A047";

    static void install(BackendServer s) {
        s.on("cate", "list", CaseCalls::cateList);
        s.on("cate", "add", CaseCalls::cateAdd);
        s.on("cate", "edit", CaseCalls::cateEdit);
        s.on("cate", "del", CaseCalls::cateDel);
        s.on("case", "list", CaseCalls::caseList);
        s.on("case", "del", CaseCalls::caseDel);
        s.on("case", "file", CaseCalls::caseFiles);
        s.on("case", "edit", CaseCalls::caseEdit);
        s.on("case", "delupload", CaseCalls::caseFileDel);
        s.on("case", "suc_detail", CaseCalls::article);
        s.on("tag", "showtag", CaseCalls::tags);
        s.on("tag", "edittag", CaseCalls::tagChoices);
        s.on("tag", "deltag", CaseCalls::tagsSet);
        s.on("resume", "get_enterprise", CaseCalls::projects);
        s.on("resume", "set_enterprise", CaseCalls::projectSave);
        s.on("resume", "enterprise_detail", CaseCalls::projectDetail);
        for (String a : ARTICLES.split(";")) {
            String[] f = a.split(":");
            String[] colours = f[3].split(",");
            for (int i = 0; i < colours.length; i++) {
                s.store().putStatic("img/case" + f[0] + "_" + i + ".png", "image/png", Seed.png(Integer.parseInt(colours[i], 16)));
            }
        }
    }

    // ---- helpers

    static Table cates(Store s) {
        return s.table("case_cate", "cate_id");
    }

    static Table cases(Store s) {
        return s.table("case", "case_id");
    }

    static Table caseFiles(Store s) {
        return s.table("case_file", "file_id");
    }

    /** The user of the token, who must have a shop. */
    static User shopOwner(Call c) {
        User u = c.user();
        c.check(!u.shopId.equals("0") && !u.shopId.isEmpty(), "您还没有开通店铺");
        return u;
    }

    /** The record of the table with this id, which must belong to u. */
    static JSONObject own(Call c, Table t, String id, User u, String msg) {
        JSONObject r = t.get(id);
        c.check(r != null && u.uid.equals(r.optString("uid")), msg);
        return r;
    }

    /**
     * The page ls/le of the rows as the paged lists read it: msg = the total; status 0 with emptyMsg
     * (a text, or 0 where the screen reads msg as the total) when there is none at all.
     */
    static Reply paged(Call c, List<JSONObject> rows, Object emptyMsg) {
        if (rows.isEmpty()) {
            return Reply.json(0, emptyMsg, new JSONArray());
        }
        return Reply.json(1, rows.size(), HomeCalls.page(rows, c.param("ls"), c.param("le")));
    }

    /** Stores the uploaded parts named prefix + 0, 1, ... in order and returns {url, width, height}. */
    static List<String[]> uploads(Call c, String prefix) {
        TreeMap<Integer, String> parts = new TreeMap<Integer, String>();
        for (String name : c.files.keySet()) {
            if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
                parts.put(Integer.valueOf(name.substring(prefix.length())), name);
            }
        }
        List<String[]> out = new ArrayList<String[]>();
        for (String name : parts.values()) {
            int[] size = {0, 0};
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(c.files.get(name).data));
                size = img == null ? size : new int[]{img.getWidth(), img.getHeight()};
            } catch (Exception e) {
                // not an image the JDK reads: size unknown (0), as the app allows
            }
            out.add(new String[]{c.upload(name), String.valueOf(size[0]), String.valueOf(size[1])});
        }
        return out;
    }

    // ---- categories

    static JSONObject cateNamed(Store s, String uid, String name) {
        for (JSONObject r : cates(s).where("uid", uid)) {
            if (name.equals(r.optString("cate_name"))) {
                return r;
            }
        }
        return null;
    }

    static Reply cateList(Call c) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : cates(c.store).where("uid", shopOwner(c).uid)) {
            rows.add(new JSONObject().put("cate_id", r.getString("cate_id")).put("cate_name", r.getString("cate_name")));
        }
        return paged(c, rows, "暂无案例分类");
    }

    static Reply cateAdd(Call c) throws JSONException {
        User u = shopOwner(c);
        String name = c.need("cate_name", "分类名称不能为空");
        c.check(cateNamed(c.store, u.uid, name) == null, "该分类已存在");
        cates(c.store).add(new JSONObject().put("uid", u.uid).put("cate_name", name));
        return c.ok("添加成功", "");
    }

    static Reply cateEdit(Call c) throws JSONException {
        User u = shopOwner(c);
        JSONObject r = own(c, cates(c.store), c.param("cate_id"), u, "分类不存在");
        String name = c.need("cate_name", "分类名称不能为空");
        JSONObject same = cateNamed(c.store, u.uid, name);
        c.check(same == null || same == r, "该分类已存在");
        r.put("cate_name", name);
        return c.ok("修改成功", "");
    }

    /** Deletes the category; its cases stay, uncategorised. */
    static Reply cateDel(Call c) throws JSONException {
        User u = shopOwner(c);
        String id = own(c, cates(c.store), c.param("cate_id"), u, "分类不存在").getString("cate_id");
        cates(c.store).remove(id);
        for (JSONObject k : cases(c.store).where("cate_id", id)) {
            k.put("cate_id", "");
        }
        return c.ok("删除成功", "");
    }

    // ---- cases

    static Reply caseList(Call c) throws JSONException {
        User u = shopOwner(c);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject k : cases(c.store).where("uid", u.uid)) {
            if (!c.params.containsKey("cate_id") || c.param("cate_id").equals(k.optString("cate_id"))) {
                JSONObject cate = cates(c.store).get(k.optString("cate_id"));
                JSONArray files = new JSONArray(caseFiles(c.store).where("case_id", k.getString("case_id")));
                JSONObject first = files.length() > 0 ? files.getJSONObject(0) : new JSONObject();
                rows.add(new JSONObject().put("case_id", k.getString("case_id")).put("case_pic", k.optString("case_pic"))
                        .put("case_type", CATE_PREFIX + (cate == null ? NO_CATE : cate.getString("cate_name")))
                        .put("case_name", k.optString("case_name")).put("case_desc", k.optString("case_desc"))
                        .put("width", first.optString("width", "0")).put("height", first.optString("height", "0")));
            }
        }
        Collections.reverse(rows);
        return paged(c, rows, "暂无案例");
    }

    /** Writes the case's photos into its case_pic (the first) and pics. */
    static void syncPics(Store s, JSONObject k) throws JSONException {
        JSONArray pics = new JSONArray();
        for (JSONObject f : caseFiles(s).where("case_id", k.getString("case_id"))) {
            pics.put(f.getString("save_name"));
        }
        k.put("pics", pics);
        k.put("case_pic", pics.length() > 0 ? pics.getString(0) : "");
    }

    /** A new case (no case_id) or the changes to one; new photos in the parts "0", "1", ... */
    static Reply caseEdit(Call c) throws JSONException {
        User u = shopOwner(c);
        String name = c.need("case_name", "案例名称不能为空");
        String desc = c.need("case_desc", "案例描述不能为空");
        own(c, cates(c.store), c.param("cate_id"), u, "请选择案例分类");
        JSONObject k = c.param("case_id").isEmpty()
                ? cases(c.store).add(new JSONObject().put("uid", u.uid).put("shop_id", u.shopId))
                : own(c, cases(c.store), c.param("case_id"), u, "案例不存在");
        k.put("cate_id", c.param("cate_id")).put("case_name", name).put("case_desc", desc);
        for (String[] f : uploads(c, "")) {
            caseFiles(c.store).add(new JSONObject().put("case_id", k.getString("case_id")).put("save_name", f[0])
                    .put("width", f[1]).put("height", f[2]));
        }
        syncPics(c.store, k);
        return c.ok(c.param("case_id").isEmpty() ? "案例添加成功" : "案例修改成功", "");
    }

    static Reply caseDel(Call c) throws JSONException {
        String id = own(c, cases(c.store), c.param("case_id"), shopOwner(c), "案例不存在").getString("case_id");
        cases(c.store).remove(id);
        for (JSONObject f : caseFiles(c.store).where("case_id", id)) {
            caseFiles(c.store).remove(f.getString("file_id"));
        }
        return c.ok("删除成功", "");
    }

    /** A case's photos: data [{file_id, save_name, width, height}]. */
    static Reply caseFiles(Call c) {
        c.user();
        c.check(cases(c.store).get(c.param("case_id")) != null, "案例不存在");
        return c.ok("", new JSONArray(caseFiles(c.store).where("case_id", c.param("case_id"))));
    }

    static Reply caseFileDel(Call c) throws JSONException {
        User u = shopOwner(c);
        JSONObject f = caseFiles(c.store).get(c.param("f_id"));
        c.check(f != null, "图片不存在");
        JSONObject k = own(c, cases(c.store), f.getString("case_id"), u, "图片不存在");
        caseFiles(c.store).remove(f.getString("file_id"));
        syncPics(c.store, k);
        return c.ok("图片已删除", "");
    }

    /** A success-case article: data {art_content, content_img: [URL]}. */
    static Reply article(Call c) throws JSONException {
        for (String a : ARTICLES.split(";")) {
            String[] f = a.split(":");
            if (f[0].equals(c.param("art_id"))) {
                JSONArray imgs = new JSONArray();
                for (int i = 0; i < f[3].split(",").length; i++) {
                    imgs.put(c.store.url("img/case" + f[0] + "_" + i + ".png"));
                }
                return c.ok("", new JSONObject().put("art_title", f[1]).put("art_content", f[2]).put("content_img", imgs));
            }
        }
        return Reply.json(0, "文章不存在", "");
    }

    // ---- tags

    /** The tag choices: the industry classes, each with its items ({indus_id, indus_name}). */
    static List<JSONObject[]> tagGroups() throws JSONException {
        List<JSONObject[]> out = new ArrayList<JSONObject[]>();
        JSONArray groups = Seed.industries();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray classes = groups.getJSONObject(i).getJSONArray("class");
            for (int j = 0; j < classes.length(); j++) {
                JSONArray items = classes.getJSONObject(j).getJSONArray("data");
                JSONObject[] g = new JSONObject[items.length() + 1];
                g[0] = classes.getJSONObject(j);
                for (int k = 0; k < items.length(); k++) {
                    g[k + 1] = items.getJSONObject(k);
                }
                out.add(g);
            }
        }
        return out;
    }

    static List<String> tagIds(Store s, String uid) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject t : s.table("tag", "tag_id").where("uid", uid)) {
            ids.add(t.optString("indus_id"));
        }
        return ids;
    }

    static Reply tags(Call c) throws JSONException {
        JSONArray data = new JSONArray();
        for (String id : tagIds(c.store, shopOwner(c).uid)) {
            data.put(new JSONObject().put("indus_id", id).put("indus_name", HomeCalls.industry(id)[0]));
        }
        return data.length() == 0 ? Reply.json(0, "暂无标签", data) : c.ok("", data);
    }

    static Reply tagChoices(Call c) throws JSONException {
        List<String> mine = tagIds(c.store, shopOwner(c).uid);
        JSONArray data = new JSONArray();
        for (JSONObject[] g : tagGroups()) {
            JSONArray body = new JSONArray();
            for (int i = 1; i < g.length; i++) {
                String id = g[i].getString("indus_id");
                body.put(new JSONObject().put("indus_id", id).put("indus_name", g[i].getString("indus_name"))
                        .put("show", mine.contains(id) ? 1 : 0));
            }
            data.put(new JSONObject().put("pid", new JSONObject().put("indus_id", g[0].getString("indus_id"))
                    .put("indus_name", g[0].getString("indus_name"))).put("body", body));
        }
        return c.ok("", data);
    }

    /** Replaces the shop's tags by str (comma-joined indus_ids of tag choices; "-1" for none). */
    static Reply tagsSet(Call c) throws JSONException {
        User u = shopOwner(c);
        String str = c.need("str", "请至少选择一个标签");
        List<String> valid = new ArrayList<String>();
        for (JSONObject[] g : tagGroups()) {
            for (int i = 1; i < g.length; i++) {
                valid.add(g[i].getString("indus_id"));
            }
        }
        List<String> ids = new ArrayList<String>();
        for (String id : str.equals("-1") ? Collections.<String>emptyList() : Arrays.asList(str.split(","))) {
            c.check(valid.contains(id.trim()), "标签不存在");
            if (!ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        c.check(ids.size() <= MAX_TAGS, "最多只能选择" + MAX_TAGS + "个标签");
        Table t = c.store.table("tag", "tag_id");
        for (JSONObject old : t.where("uid", u.uid)) {
            t.remove(old.getString("tag_id"));
        }
        for (String id : ids) {
            t.add(new JSONObject().put("uid", u.uid).put("indus_id", id));
        }
        return c.ok("标签已保存", "");
    }

    // ---- startup projects

    static Table projectTable(Store s) {
        return s.table("project", "e_id");
    }

    static Table projectFiles(Store s) {
        return s.table("project_file", "file_id");
    }

    static Reply projects(Call c) {
        List<JSONObject> rows = projectTable(c.store).where("uid", c.user().uid);
        Collections.reverse(rows);
        return c.ok("", new JSONArray(rows));
    }

    static Reply projectDetail(Call c) {
        c.user();
        JSONObject p = projectTable(c.store).get(c.param("e_id"));
        return p == null ? Reply.json(0, "项目不存在", "") : c.ok("", p);
    }

    /** A new project (no e_id) or the changes to one: delete_ids are its photos to drop, filePath0.. new ones. */
    static Reply projectSave(Call c) throws JSONException {
        User u = c.user();
        String[] fields = {"e_name", "请输入项目名称", "team_name", "请输入团队名称", "team_member", "请输入团队成员",
                "e_intro", "请输入项目描述"};
        for (int i = 0; i < fields.length; i += 2) {
            c.need(fields[i], fields[i + 1]);
        }
        JSONObject p = c.param("e_id").isEmpty()
                ? projectTable(c.store).add(new JSONObject().put("uid", u.uid).put("add_time", HomeCalls.date(c.store.now())))
                : own(c, projectTable(c.store), c.param("e_id"), u, "项目不存在");
        String id = p.getString("e_id");
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], c.param(fields[i]).trim());
        }
        for (String f : c.param("delete_ids").split(",")) {
            JSONObject file = projectFiles(c.store).get(f.trim());
            if (file != null && id.equals(file.getString("e_id"))) {
                projectFiles(c.store).remove(f.trim());
            }
        }
        for (String[] f : uploads(c, "filePath")) {
            projectFiles(c.store).add(new JSONObject().put("e_id", id).put("save_name", f[0]));
        }
        p.put("files", new JSONArray(projectFiles(c.store).where("e_id", id)));
        return c.ok(c.param("e_id").isEmpty() ? "项目添加成功" : "项目修改成功", "");
    }

    /** resume view=del_info del_type=enterprise: deletes the user's project id and its photos. */
    public static Reply delEnterprise(Call c) throws JSONException {
        c.check(c.param("del_type").equals("enterprise"), "未知的删除类型");
        String id = own(c, projectTable(c.store), c.param("id"), c.user(), "项目不存在").getString("e_id");
        projectTable(c.store).remove(id);
        for (JSONObject f : projectFiles(c.store).where("e_id", id)) {
            projectFiles(c.store).remove(f.getString("file_id"));
        }
        return c.ok("删除成功", "");
    }
}
