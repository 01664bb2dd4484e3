/*
 * Plain holder with no parsing or checks: one content item (url, title, body, date, remark, label,
 * source, count, icon, author) and a separate group of site totals. Several getters are named
 * differently from the fields they return, so look up the field in each getter's body rather than
 * trusting its name.
 */
package com.norreza.kubeijie.android.model;

public class Detail {
	private String url;
	private String content;
	private String title;
	private String date;
	private String remark;
	private String label;
	private String source;
	private int count;
	private String icon;
	private String author;

	public String getUrl() {
		return url;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	// Site totals of the home page (m.php?do=public get_site_index): task_cash is shown as the
	// deal money and user_num as the talent count.
	private String taskCash;
	/**
	 * Unlike taskCash and userNum, taskNum is read back under its own name; all totals stay
	 * strings, and nothing here converts them to numbers.
	 */
	private String taskNum;
	private String userNum;
	private String training;

	public void setTaskCash(String taskCash) {
		this.taskCash = taskCash;
	}

	public String getDealMoney() {
		return taskCash;
	}

	public void setTaskNum(String taskNum) {
		this.taskNum = taskNum;
	}

	public String getTaskNum() {
		return taskNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getTalentNum() {
		return userNum;
	}

	public void setTraining(String training) {
		this.training = training;
	}

}
