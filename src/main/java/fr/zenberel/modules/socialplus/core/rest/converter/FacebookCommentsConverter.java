/*
 * Converts a Facebook comment DTO into a Comment, copying the author name, message, creation time
 * and like count.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookPersonDTO;

public class FacebookCommentsConverter extends BaseConverter<Comment, FacebookCommentDTO>
{
	@Override
	public Comment fromDTO(FacebookCommentDTO commentDTO)
	{
		Comment comment = new Comment();
		
		FacebookPersonDTO person = commentDTO.getFrom();
		
		// Without a from object the author stays at the Comment default; a null commentDTO itself
		// throws a NullPointerException at the getFrom call.
		if (person != null)
		{
			comment.setFrom(person.getName());
		}
		
		comment.setMessage(commentDTO.getMessage());
		comment.setPublishDate(commentDTO.getCreatedTime());
		comment.setLikeCount(commentDTO.getLikeCount());
		
		return comment;
	}
}
