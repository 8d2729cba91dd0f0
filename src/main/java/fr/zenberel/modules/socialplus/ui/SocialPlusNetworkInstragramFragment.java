/*
 * Supplies the Instagram adapter, injected as a bean, to the network fragment so that the list
 * shows InstagramItem posts.
 */
package fr.zenberel.modules.socialplus.ui;

import fr.zenberel.modules.socialplus.core.model.InstagramItem;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkInstagramAdapter;

import org.androidannotations.annotations.Bean;

public class SocialPlusNetworkInstragramFragment extends SocialPlusNetworkFragment<InstagramItem>{

	@Bean
	SocialPlusNetworkInstagramAdapter adapter;

    @Override
    public SocialPlusNetworkInstagramAdapter getAdapter() {
        return adapter;
    }

}
