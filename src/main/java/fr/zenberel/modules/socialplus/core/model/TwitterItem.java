/*
 * Adds a user name and retweet and favourite counts to Item. getSocialLike returns favoriteCount
 * widened to long, so retweets never enter the shared approval count. Both counts start at 0 until
 * set.
 */
package fr.zenberel.modules.socialplus.core.model;

/**
 * A tweet, with its author's user name and counts.
 */
public class TwitterItem extends Item
{
	private String username;
	private int retweetCount;
	private int favoriteCount;
	
	/**
	 * Favourites.
	 */
	@Override
	public long getSocialLike()
	{
		return favoriteCount;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public int getRetweetCount()
	{
		return retweetCount;
	}
	
	public void setRetweetCount(int retweetCount)
	{
		this.retweetCount = retweetCount;
	}
	
	public int getFavoriteCount()
	{
		return favoriteCount;
	}
	
	public void setFavoriteCount(int favoriteCount)
	{
		this.favoriteCount = favoriteCount;
	}
}
