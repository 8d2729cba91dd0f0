/*
 * Extends Item with the fields of a page post, each set through a setter and null or 0 until then.
 * getSocialLike reports likesCount, so the approval count shown for any Item and getLikesCount
 * always agree.
 */
package fr.zenberel.modules.socialplus.core.model;

/**
 * A post of a Facebook page, with its Graph type, link and counts.
 */
public class FacebookItem extends Item
{
	/**
	 * Values that type may hold; since type is a plain String, compare with equals.
	 */
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_VIDEO = "video";
	
	private String objectId;
	private String fromId;
	private String type;
	private String link;
	/**
	 * Counts are long here, while the other Item subclasses hold int counts.
	 */
	private long commentsCount;
	private long likesCount;
	
	/**
	 * Likes.
	 */
	@Override
	public long getSocialLike()
	{
		return likesCount;
	}
	
	public String getObjectId()
	{
		return objectId;
	}
	
	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}
	
	public String getFromId()
	{
		return fromId;
	}
	
	public void setFromId(String fromId)
	{
		this.fromId = fromId;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public void setLink(String link)
	{
		this.link = link;
	}
	
	public long getCommentsCount()
	{
		return commentsCount;
	}
	
	public void setCommentsCount(long commentsCount)
	{
		this.commentsCount = commentsCount;
	}
	
	public long getLikesCount()
	{
		return likesCount;
	}
	
	public void setLikesCount(long likesCount)
	{
		this.likesCount = likesCount;
	}
}
