package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A startup project (enterprise) of m.php?do=resume: e_id, uid, e_name, team_name, team_member,
 * add_time, e_intro and its pictures in files[] ({file_id, save_name}).
 */
public class Team implements Serializable {
    private String id = "";
    private String userId = "";
    private String name = "";
    private String teamName = "";
    private String teamMember = "";
    private String addTime = "";
    private String intro = "";
    private List<Attachment> files = new ArrayList<Attachment>();

    /**
     * Parses a whole view=enterprise_detail reply; the project is its "data" object.
     */
    public Team(String reply) {
        try {
            parse(new JSONObject(reply).getJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one row of the view=get_enterprise list.
     */
    public Team(JSONObject json) {
        parse(json);
    }

    private void parse(JSONObject json) {
        id = json.optString("e_id");
        userId = json.optString("uid");
        name = json.optString("e_name");
        teamName = json.optString("team_name");
        teamMember = json.optString("team_member");
        addTime = json.optString("add_time");
        intro = json.optString("e_intro");
        JSONArray array = json.optJSONArray("files");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject file = array.optJSONObject(i);
            Attachment attachment = new Attachment();
            attachment.setFileId(file.optString("file_id"));
            attachment.setSaveName(file.optString("save_name"));
            files.add(attachment);
        }
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamMember() {
        return teamMember;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getIntro() {
        return intro;
    }

    public List<Attachment> getFiles() {
        return files;
    }

    /**
     * One picture: fileId is the server's file_id (empty for a picture not uploaded yet), saveName
     * its url or local path; sortOrder holds a drawable id for the grid's add tile, else 0.
     */
    public static class Attachment implements Serializable {
        private String fileId;
        private String saveName;
        private int sortOrder;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getSaveName() {
            return saveName;
        }

        public void setSaveName(String saveName) {
            this.saveName = saveName;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }
    }
}
