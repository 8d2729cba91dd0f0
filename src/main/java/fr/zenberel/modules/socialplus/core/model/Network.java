/*
 * Network models one social account shown in the app. A Type enum resolves a service name to one
 * of four constants, each carrying a color, a label resource and a logo resource. Each Network
 * pairs that type with a localized title, key and URL, plus tile and list display settings. Two
 * getters depend on the type: getKey trims Instagram keys and getUrl returns the key for OTHER.
 * The number field is not set by either constructor; it is filled later through setNumber.
 */
package fr.zenberel.modules.socialplus.core.model;

import android.graphics.Color;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.utils.EnumFromWS;
import fr.zenberel.modules.socialplus.R;

import java.io.Serializable;

public class Network implements Serializable
{
	public static enum Type implements EnumFromWS
	{
		FACEBOOK(Color.rgb(0x00, 0x55, 0xa3), R.string.lp_socialplus_facebook_action_label, R.drawable.lp_socialplus_like_facebook),
		TWITTER(Color.rgb(0x00, 0x9f, 0xe3), R.string.lp_socialplus_twitter_action_label, R.drawable.lp_socialplus_liste_picto_follow_twitter),
		INSTAGRAM(Color.rgb(0x4b, 0x79, 0xa2), R.string.lp_socialplus_instagram_action_label, R.drawable.lp_socialplus_instagram),
		/**
		 * OTHER passes 0 for both resource ids, and 0 is never a valid Android resource id, so
		 * callers must check before loading them.
		 */
		OTHER(Color.rgb(0xa2, 0xa2, 0xa2), 0, 0);
		
		public final int color;
		public final int actionLabelRes;
		public final int actionLogoRes;
		
		private Type( int backgroundColor, int buttonLabelRes, int buttonLogoRes)
		{
			this.color = backgroundColor;
			this.actionLabelRes = buttonLabelRes;
			this.actionLogoRes = buttonLogoRes;
		}
		
		/**
		 * Strips a trailing "_web", then matches constant names ignoring case; null or no match
		 * yields OTHER, so this never returns null. Example: "Facebook_web" becomes "Facebook" and
		 * resolves to FACEBOOK. "FACEBOOK_WEB" keeps its suffix, because endsWith is
		 * case-sensitive, and falls to OTHER.
		 */
		public static Type fromName(String name)
		{
			if (name != null)
			{
				if (name.endsWith("_web"))
					name = name.substring(0, name.length() - 4);
				
				for (Type t : values())
				{
					if (t.name().equalsIgnoreCase(name))
					return t;
				}
			}
			return OTHER;
		}
		
		@Override
		public String getKey()
		{
			return name();
		}
		
		@Override
		public String toString()
		{
			return name();
		}
	}
	
	private Type type;
	private LocalizedString title;
	private long userId;
	private LocalizedString key;
	private LocalizedString url;
	private int tileBackgroundColor;
	private int textColor;
	private String listIcon;
	private String tileIcon;
	private long number;
	
	public Network()
	{
		super();
	}
	
	/**
	 * Note the argument order: textColor comes before backgroundColor, and tileIconUrl before
	 * listIconUrl, unlike the field order.
	 */
	public Network(Type type, LocalizedString key, long userId, LocalizedString title,
			LocalizedString url, int textColor, int backgroundColor,
			String tileIconUrl, String listIconUrl)
	{
		super();
		this.type = type;
		this.key = key;
		this.userId = userId;
		this.title = title;
		this.url = url;
		this.tileBackgroundColor = backgroundColor;
		this.textColor = textColor;
		this.tileIcon = tileIconUrl;
		this.listIcon = listIconUrl;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public String getKey()
	{
		if (key == null)
			return null;
			
		String value = key.get();
		/* For Instagram we only keep the part before the colon
		 */
		if (type == Type.INSTAGRAM)
		{
			if (value != null)
			{
				// The colonIndex > 0 test leaves a value that starts with a colon whole: "abc:12"
				// gives "abc", but ":12" is returned unchanged.
				int colonIndex = value.indexOf(":");
				if (colonIndex > 0)
					value = value.substring(0, colonIndex);
			}
		}
		return value;
	}
	
	public LocalizedString getTitle()
	{
		return title;
	}

	public long getUserId()
	{
		return userId;
	}
	
	public LocalizedString getUrl()
	{
		// l'url est la clé
		if (type == Type.OTHER)
			return key; 
		return url;
	}
	
	public int getTextColor()
	{
		return textColor;
	}
	
	public int getTileBackgroundColor()
	{
		return tileBackgroundColor;
	}
	
	public String getListIcon()
	{
		return listIcon;
	}
	
	public String getTileIcon()
	{
		return tileIcon;
	}
	
	public void setNumber(long number)
	{
		this.number = number;
	}

	public long getNumber()
	{
		return number;
	}
}
