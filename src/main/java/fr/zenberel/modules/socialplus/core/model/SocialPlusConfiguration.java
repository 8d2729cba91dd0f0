/*
 * Holds a list of entries, each describing one configured network with its title, URL, key, icon
 * URLs, type and colors. The class exposes only getters and never assigns any field itself, so
 * getEntries returns null until something fills the object.
 */
package fr.zenberel.modules.socialplus.core.model;

import java.io.Serializable;
import java.util.List;

public class SocialPlusConfiguration implements Serializable
{
	private List<Entry> entries;
	
	public List<Entry> getEntries()
	{
		return entries;
	}

	/**
	 * Entry is a non-static inner class, so each instance holds a reference to its enclosing
	 * configuration, which Java serialization writes along with it.
	 */
	public class Entry implements Serializable
	{
		private int id;
		private String title;
		private String url;
		private String key;
		private String iconURL;
		private String tileIconURL;
		private Network.Type type;
		private int tileBackgroundColor;
		private int textColor;
		
		public int getId()
		{
			return id;
		}
		
		public String getTitle()
		{
			return title;
		}

		public String getIconURL()
		{
			return iconURL;
		}
		
		public String getTileIconURL()
		{
			return tileIconURL;
		}
		
		public fr.zenberel.modules.socialplus.core.model.Network.Type getType()
		{
			return type;
		}
		
		public int getTileBackgroundColor()
		{
			return tileBackgroundColor;
		}
		
		public int getTextColor()
		{
			return textColor;
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public String getKey()
		{
			return key;
		}
	}
}
