package com.norreza.kubeijie.android.model;

/**
 * Plain holder that, unlike the other models here, is not Serializable. count defaults to 0;
 * label, source, icon and author can be set, but no getter here returns them.
 */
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

}
