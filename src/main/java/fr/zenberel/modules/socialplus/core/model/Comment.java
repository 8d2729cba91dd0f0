/*
 * Mutable holder of one comment. Every field starts null or 0 and is filled through its setter.
 * The date is a Joda-Time DateTime, so it keeps the time zone it was parsed with, and likeCount is
 * written here but has no getter.
 */
package fr.zenberel.modules.socialplus.core.model;

import org.joda.time.DateTime;

/**
 * A comment of a post: author, text, date and like count (-1 when unknown).
 */
public class Comment
{
	private String from;
	private String message;
	private DateTime publishDate;
	private int likeCount;
	
	public String getFrom()
	{
		return from;
	}
	
	public void setFrom(String from)
	{
		this.from = from;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public DateTime getPublishDate()
	{
		return publishDate;
	}
	
	public void setPublishDate(DateTime publishDate)
	{
		this.publishDate = publishDate;
	}
	
	public void setLikeCount(int likeCount)
	{
		this.likeCount = likeCount;
	}
}
