/*
 * Shows a bulletin received as a fragment argument as a static list of labelled text rows.
 * afterViews builds the rows, hands them to the adapter and sets the shared UI state straight to
 * DATA. load does nothing, so nothing is ever fetched here.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Bulletin
import fr.zenberel.modules.mountainweather.ui.adapter.BulletinAdapter

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg

@EFragment
open class BulletinFragment : BaseRecyclerViewFragment() {

    @FragmentArg
    protected lateinit var bulletin: Bulletin

    private val adapter = BulletinAdapter()

    @AfterViews
    override fun afterViews() {
        // Refresh is switched off since load has nothing to reload.
        enabledSwipeRefreshLayout = false
        val bulletins = mutableListOf<BulletinAdapter.Info>()
        // A section is added only when its text is non-null and non-blank, keeping the order
        // comment, today, tomorrow, week.
        bulletin.comment?.let {
            if (it.isNotBlank())
                bulletins.add(BulletinAdapter.Info(getString(R.string.mountain_weather_comment_label), it))
        }
        bulletin.today?.let {
            if (it.isNotBlank())
                bulletins.add(BulletinAdapter.Info(getString(R.string.mountain_weather_today_label), it))
        }
        bulletin.tomorrow?.let {
            if (it.isNotBlank())
                bulletins.add(BulletinAdapter.Info(getString(R.string.mountain_weather_tomorrow_label), it))
        }
        bulletin.week?.let {
            if (it.isNotBlank())
                bulletins.add(BulletinAdapter.Info(getString(R.string.mountain_weather_week_label), it))
        }

        adapter.replaceAll(bulletins)
        recyclerView.adapter = adapter
        // DATA is set even when no section qualified and the list is empty.
        stateDelegate.state = UIStateDelegate.UIState.DATA
    }

    override fun load(maxCache: Int) {
        // Do nothing
    }
}
