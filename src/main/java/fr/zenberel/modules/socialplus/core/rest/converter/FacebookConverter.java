/*
 * Turns a Facebook post DTO into a FacebookItem. Identifiers, author, type, link and date are
 * copied directly, and the message falls back to the story text. Comment and like totals are read
 * from their nested summary objects when present.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookLikesDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookPersonDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookSummaryDTO;

public class FacebookConverter extends BaseConverter<FacebookItem, FacebookItemDTO>
{
	public FacebookItem fromDTO(FacebookItemDTO itemDTO)
	{
		FacebookItem item = new FacebookItem();

		// The author is set only when the DTO has a from.
		FacebookPersonDTO personDTO = itemDTO.getFrom();
		item.setId(itemDTO.getId());
		item.setObjectId(itemDTO.getObjectId());
		if (personDTO != null)
		{
			item.setFromId(personDTO.getId());
			item.setFrom(personDTO.getName());
		}
		item.setType(itemDTO.getType());
		item.setLink(itemDTO.getLink());
		item.setPublishDate(itemDTO.getCreatedTime());
		
		String message = itemDTO.getMessage(); 
		// Example: a message of "" with a story of "shared a photo" gives the item the story as
		// its message. When both are empty, the story value is stored as it is.
		if (StringUtils.isEmpty(message) == false)
			item.setMessage(message);
		else // no message for this post, so we use story as the message
			item.setMessage(itemDTO.getStory());
		
		FacebookCommentsDTO commentsDTO = itemDTO.getComments();
		if (commentsDTO != null)
		{
			// Counts are set only when both the block and its summary exist; otherwise the
			// FacebookItem keeps its default count.
			FacebookSummaryDTO commentsSummaryDTO = commentsDTO.getSummary();
			if (commentsSummaryDTO != null)
			{
				item.setCommentsCount(commentsSummaryDTO.getTotalCount());
			}
		}
		
		FacebookLikesDTO likesDTO = itemDTO.getLikes();
		if (likesDTO != null)
		{
			FacebookSummaryDTO likesSummaryDTO = likesDTO.getSummary();
			if (likesSummaryDTO != null)
			{
				item.setLikesCount(likesSummaryDTO.getTotalCount());
			}
		}
		
		return item;
	}
}
