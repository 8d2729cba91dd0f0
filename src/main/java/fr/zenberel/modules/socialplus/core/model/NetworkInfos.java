/*
 * Holds a network account's id, name, audience, key and type, all filled through setters. likes is
 * a long, like the audiences the account DTOs carry, and starts at 0.
 */
package fr.zenberel.modules.socialplus.core.model;

/**
 * The account of a configured network: its audience ("likes": a page's likes, an account's
 * followers), with the key and type of the network it was asked for.
 */
public class NetworkInfos
{
	private String id;
	private String name;
	private long likes;
	private String key;
	private Network.Type type;
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public long getLikes()
	{
		return likes;
	}
	
	public void setLikes(long likes)
	{
		this.likes = likes;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setType(Network.Type type)
	{
		this.type = type;
	}
}
