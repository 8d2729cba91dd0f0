/*
 * Builds an InstagramItem from an Instagram media DTO. The author name and picture come from the
 * user, the creation time is scaled from seconds, and the caption becomes the message. The
 * standard-resolution image supplies the URL and size. Like and comment counts, plus a list of
 * author-and-text comment pairs, come from the nested data blocks.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.InstagramItem;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramCommentDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramImageDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramImagesDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramItemDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramItemDataDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramUserDTO;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class InstagramConverter extends BaseConverter<Item, InstagramItemDTO>
{
	@Override
	public Item fromDTO(InstagramItemDTO instagramItemDTO)
	{
		InstagramItem instagramItem = new InstagramItem();
		InstagramUserDTO userDTO = instagramItemDTO.getUser();
		InstagramCommentDTO captionDTO = instagramItemDTO.getCaption();
		
		instagramItem.setId(instagramItemDTO.getId());
		// The user is dereferenced without a check, so the DTO must carry a user or this throws a
		// NullPointerException.
		instagramItem.setFrom(userDTO.getFullname());
		instagramItem.setIconUrl(userDTO.getProfilePictureUrl());
		
		// created date is in seconds
		DateTime dateTime = new DateTime(instagramItemDTO.getCreatedDate() * 1000L);
		instagramItem.setPublishDate(dateTime);
		
		if (captionDTO != null)
			instagramItem.setMessage(captionDTO.getText());
		
		InstagramImagesDTO imagesDTO = instagramItemDTO.getImages();
		if (imagesDTO != null)
		{
			InstagramImageDTO image = imagesDTO.getStandardResolution();
			if (image != null)
			{
				instagramItem.setImageUrl(image.getUrl());
				instagramItem.setImageWidth(image.getWidth());
				instagramItem.setImageHeight(image.getHeight());
			}
		}
		
		InstagramItemDataDTO<InstagramUserDTO> likesDTO = instagramItemDTO.getLikes();
		if (likesDTO != null)
			instagramItem.setLikesCount(likesDTO.getCount());
		
		InstagramItemDataDTO<InstagramCommentDTO> commentsDTO = instagramItemDTO.getComments();
		if (commentsDTO != null)
		{
			instagramItem.setCommentsCount(commentsDTO.getCount());
			
			List<InstagramCommentDTO> commentsList = commentsDTO.getData();
			if (commentsList != null)
			{
				List<InstagramItem.InstagramComment> comments = new ArrayList<InstagramItem.InstagramComment>();
				for (InstagramCommentDTO commentDTO : commentsList)
				{
					// Each comment's from must be non-null. The list pairs the username, not the
					// full name used for the item author, with the text.
					comments.add(new InstagramItem.InstagramComment(commentDTO.getFrom().getUsername(), commentDTO.getText()));
				}
				instagramItem.setComments(comments);
			}
		}
		
		return instagramItem;
	}
}
