/*
 * Fields of a comment on a content item, with reply_to naming the comment being answered.
 */
package com.alsavo.app.ebusiness.bean;

public class DDEva {
	public String content_id;
	public String comment;
	public int reply_to;//回复id
}
