/*
 * Maps an Instagram user DTO onto NetworkInfos: the id and full name are copied, and the
 * followed-by count goes into the likes field.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramCountsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.InstagramUserDTO;

public class InstagramUserConverter extends BaseConverter<NetworkInfos, InstagramUserDTO>
{
	@Override
	public NetworkInfos fromDTO(InstagramUserDTO dto)
	{
		NetworkInfos network = new NetworkInfos();
		network.setId(dto.getId());
		network.setName(dto.getFullname());
		InstagramCountsDTO counts = dto.getCounts();
		// With no counts block, likes stays at the NetworkInfos default.
		if (counts != null)
			network.setLikes(counts.getFollowedBy());
		return network;
	}
}
