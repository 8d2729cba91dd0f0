/*
 * Adds like and comment counts and a list of comments to Item, and getSocialLike widens the int
 * like count to long. The list and the count are set separately, so getComments may hold fewer
 * entries than getCommentsCount reports. setComments stores the list it is given rather than a
 * copy.
 */
package fr.zenberel.modules.socialplus.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * An Instagram medium, with its counts and the first comments the feed returned.
 */
public class InstagramItem extends Item
{
	private int likesCount;
	private int commentsCount;
	/**
	 * Null until setComments is called.
	 */
	private List<InstagramComment> comments;
	
	/**
	 * Likes.
	 */
	@Override
	public long getSocialLike()
	{
		return likesCount;
	}
	
	public int getLikesCount()
	{
		return likesCount;
	}
	
	public void setLikesCount(int likesCount)
	{
		this.likesCount = likesCount;
	}
	
	/**
	 * All comments of the medium, which may be more than getComments holds.
	 */
	public int getCommentsCount()
	{
		return commentsCount;
	}
	
	public void setCommentsCount(int commentsCount)
	{
		this.commentsCount = commentsCount;
	}
	
	public List<InstagramComment> getComments()
	{
		return comments;
	}
	
	public void setComments(List<InstagramComment> comments)
	{
		this.comments = comments;
	}
	
	/**
	 * A comment shown under the medium: its author's user name and text.
	 */
	public static class InstagramComment implements Serializable
	{
		/**
		 * Both values are final, so a comment cannot change once built. Item is Serializable, so
		 * InstagramComment must be Serializable too, or serializing an item that holds comments
		 * fails.
		 */
		private final String username;
		private final String message;
		
		public InstagramComment(String username, String message)
		{
			this.username = username;
			this.message = message;
		}
		
		public String getUsername()
		{
			return username;
		}
		
		public String getMessage()
		{
			return message;
		}
	}
}
