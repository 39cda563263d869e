/*
 * Simple holder that pairs an image's position in an article with its address. url starts as an
 * empty string, so a default-constructed object returns "" rather than null.
 */
package com.obdanex.assistant.pages.book_detail;

/**
 * 文章中的一张图片：id 为图片在文章中的序号(对应页面中的 book_img_id)，url 为图片地址
 */
public class BookDetailImageClass {

	private int id;
	private String url = "";

	public BookDetailImageClass() {
	}

	public BookDetailImageClass(int id, String url) {
		this.id = id;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
