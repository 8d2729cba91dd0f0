/*
 * Base of every network's posts. It holds the fields they share, each set through a setter, and
 * leaves getSocialLike to each subclass so a list can show one approval count whatever the
 * network. Every object field is null until set and every int is 0.
 */
package fr.zenberel.modules.socialplus.core.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One post of a network feed: author, date, text, picture and author icon. Serializable, so it
 * travels in the comments dialog's arguments.
 */
public abstract class Item implements Serializable
{
	/**
	 * The id is a String for every network, whatever form the network's own id takes.
	 */
	private String id;
	private String from;
	private String message;
	/**
	 * The date is serialized with the item, which works because Joda-Time's DateTime is
	 * Serializable.
	 */
	private DateTime publishDate;
	private String imageUrl;
	/**
	 * Width and height are set apart from imageUrl, so a caller that changes the picture must
	 * update them as well.
	 */
	private int imageWidth;
	private int imageHeight;
	private String iconUrl;
	
	/**
	 * The post's approval count as its network names it: likes, favourites.
	 */
	public abstract long getSocialLike();
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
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
	
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	/**
	 * The picture's width in pixels; 0 when unknown, WRAP_CONTENT for a video thumbnail.
	 */
	public int getImageWidth()
	{
		return imageWidth;
	}
	
	public void setImageWidth(int imageWidth)
	{
		this.imageWidth = imageWidth;
	}
	
	public int getImageHeight()
	{
		return imageHeight;
	}
	
	public void setImageHeight(int imageHeight)
	{
		this.imageHeight = imageHeight;
	}
	
	public String getIconUrl()
	{
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}
}
