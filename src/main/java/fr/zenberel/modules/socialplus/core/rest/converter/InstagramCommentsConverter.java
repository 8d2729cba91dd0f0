/*
 * Converts an Instagram comment DTO into a Comment, using the user's full name, the comment text
 * and the created date.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramCommentDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramUserDTO;

public class InstagramCommentsConverter extends BaseConverter<Comment, InstagramCommentDTO>
{
	public Comment fromDTO(InstagramCommentDTO commentDTO)
	{
		Comment comment = new Comment();
		
		InstagramUserDTO user = commentDTO.getFrom();
		
		if (user != null)
		{
			comment.setFrom(user.getFullname());
		}
		
		comment.setMessage(commentDTO.getText());
		
		// No like count is read from the DTO; a fixed -1 is stored instead of 0.
		comment.setLikeCount(-1);
		
		// The date goes to setPublishDate unchanged, with no seconds-to-milliseconds scaling.
		comment.setPublishDate(commentDTO.getCreatedDate());
		
		return comment;
	}
}
