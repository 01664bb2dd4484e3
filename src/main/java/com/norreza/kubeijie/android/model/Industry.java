/*
 * Builds a two-level industry tree from a JSON array: each top-level object gives an id and a
 * name, and its child array, when non-empty, becomes the children list, where each child also
 * carries its parent id. Nesting below the second level is not read, and selected is a UI flag
 * that parse never sets.
 */
package com.norreza.kubeijie.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我们的行业对象
 */
public class Industry {
    String indId;
    String indName;
    String indPid;
    /**
     * Null, not empty, when the source had no child array or an empty one; top-level entries also
     * leave indPid unset.
     */
    List<Industry> children;
    boolean selected;

    public void setIndId(String indId) {
        this.indId = indId;
    }

    public void setChildren(List<Industry> children) {
        this.children = children;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getIndId() {
        return indId;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndPid(String indPid) {
        this.indPid = indPid;
    }

    public List<Industry> getChildren() {
        return children;
    }

    /**
     * 解析行业 JSON 数组，子行业取自 child 字段；数组为空或解析失败时返回 null
     *
     * @param jsonString 行业 JSON 数组字符串
     */
    public static List<Industry> parse(String jsonString) {
        // Worked case:
        // [{"ind_id":"1","ind_name":"A","child":[{"ind_id":"2","ind_name":"B","ind_pid":"1"}]}]
        // yields one Industry "A" whose single child "B" has indPid "1"; "[]" yields null, as does
        // text that is not a JSON array.
        List<Industry> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //行业
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Industry industry = new Industry();
                    industry.setIndId(jsonObject.optString("ind_id"));
                    industry.setIndName(jsonObject.optString("ind_name"));
                    JSONArray jsonArray1 = jsonObject.optJSONArray("child");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        List<Industry> list1 = new ArrayList<>();
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.optJSONObject(j);
                            Industry industry1 = new Industry();
                            industry1.setIndName(jsonObject1.optString("ind_name"));
                            industry1.setIndId(jsonObject1.optString("ind_id"));
                            industry1.setIndPid(jsonObject1.optString("ind_pid"));
                            list1.add(industry1);
                        }
                        industry.setChildren(list1);
                    }
                    list.add(industry);
                }
            } else {
                list = null;
            }
        } catch (JSONException e) {
            // Any JSONException discards the entries collected so far rather than returning a
            // partial list.
            list = null;
            e.printStackTrace();
        }
        return list;
    }


}
