/*
 * Plugs the friends screen into the module system by reporting its module type and handing out a
 * builder for the MyFriendsFragment_ class. Context and source are ignored, so every call yields
 * the same kind of fragment.
 */
package fr.zenberel.skiplus.modules.myfriends

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment_
import org.androidannotations.api.builder.FragmentBuilder

class ModuleSkiPlusMyFriendsFactory : BaseModuleFactory() {

    override fun getType() = ModuleType.SKI_PLUS_MY_FRIENDS

    override fun buildFragmentBuilder(context: Context, source: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        // A fresh builder is returned on each call.
        return MyFriendsFragment_.FragmentBuilder_()
    }

}
