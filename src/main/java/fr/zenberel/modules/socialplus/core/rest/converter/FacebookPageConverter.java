/*
 * Maps a Facebook account DTO onto NetworkInfos by copying its id, name and likes count.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import fr.zenberel.modules.common.rest.converter.BaseConverter;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO;

public class FacebookPageConverter extends BaseConverter<NetworkInfos, FacebookAccountInfoDTO>
{
	@Override
	public NetworkInfos fromDTO(FacebookAccountInfoDTO dto)
	{
		// A null dto makes the first getter call throw a NullPointerException.
		NetworkInfos network = new NetworkInfos();
		network.setId(dto.getId());
		network.setName(dto.getName());
		network.setLikes(dto.getLikes());
		return network;
	}
}
