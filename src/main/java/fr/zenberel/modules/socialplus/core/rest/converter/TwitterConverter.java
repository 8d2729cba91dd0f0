/*
 * Copies a tweet DTO field by field into a TwitterItem: author, username, date, image with its
 * size, message, icon, and retweet and favorite counts.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.TwitterItem;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO;

public class TwitterConverter extends BaseConverter<Item, TwitterItemDTO>
{
	@Override
	public Item fromDTO(TwitterItemDTO itemDTO)
	{
		TwitterItem item = new TwitterItem();

		// The id is turned into text with String.valueOf, so an id of 123 is stored as "123".
		item.setId(String.valueOf(itemDTO.getId()));
		item.setFrom(itemDTO.getFrom());
		item.setUsername(itemDTO.getUsername());
		item.setPublishDate(itemDTO.getPublishDate());
		item.setImageUrl(itemDTO.getImageUrl());
		item.setImageWidth(itemDTO.getImageWidth());
		item.setImageHeight(itemDTO.getImageHeight());
		item.setMessage(itemDTO.getMessage());
		item.setIconUrl(itemDTO.getIconUrl());
		item.setRetweetCount(itemDTO.getRetweetCount());
		item.setFavoriteCount(itemDTO.getFavoriteCount());
		
		return item;
	}
}
