/*
 * Holds a list of layout configurations and looks them up by string id, by an optional analytics
 * value, or by a numeric id that init assigns. The same string id may appear several times with
 * different analytics values, and lookups given no analytics value prefer, or only accept, the
 * variant whose analytics is null. init must run against the app's Resources before getLayout(int)
 * can match anything, and override merges a second set into this one.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.res.Resources;

import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class UiLayouts implements Serializable {
    private List<LayoutCfg> layouts = new ArrayList<>();

    public List<LayoutCfg> getLayouts() {
        return layouts;
    }

    public LayoutCfg getLayout(final String layoutId) {
        if (layouts == null || layoutId == null) {
            return null;
        }

        for (LayoutCfg layoutCfg : layouts) {
            if (layoutId.equals(layoutCfg.getId())) {
                return layoutCfg;
            }
        }

        return null;
    }

    /**
     * Filters by id, then returns the first match with an equal analytics value, else the first
     * match with null analytics. Example: with entries (home, null) and (home, "promo"), asking
     * for ("home", "promo") gives the second, while ("home", "other") or ("home", null) gives the
     * first.
     */
    public LayoutCfg getLayout(final String layoutId, final String analytics) {
        if (layouts == null || layoutId == null) {
            return null;
        }

        List<LayoutCfg> layoutCfgs = layouts.stream()
                .filter(l -> layoutId.equals(l.getId()))
                .collect(Collectors.toList());

        if (analytics != null) {
            Optional<LayoutCfg> layoutCfg = layoutCfgs.stream()
                    .filter(l -> l.getAnalytics() != null && l.getAnalytics().equals(analytics))
                    .findFirst();
            if (layoutCfg.isPresent()) {
                return layoutCfg.get();
            }
        }

        Optional<LayoutCfg> layoutCfg = layoutCfgs.stream()
                .filter(l -> l.getAnalytics() == null)
                .findFirst();

        return layoutCfg.orElse(null);
    }

    /**
     * Only variants without an analytics value are matched, so a numeric id that init gave to an
     * analytics variant is never found here.
     */
    public LayoutCfg getLayout(int layoutId) {
        if (layouts == null) {
            return null;
        }

        for (LayoutCfg layoutCfg : layouts) {
            if (layoutCfg.getLayoutId() == layoutId && layoutCfg.getAnalytics() == null) {
                return layoutCfg;
            }
        }

        return null;
    }

    public void init(Resources resources) {
        if (layouts == null) {
            return;
        }

        // Gives each layout the next integer, counting up from 1, that
        // Resources.getResourceEntryName rejects with NotFoundException, so generated ids skip
        // ones already naming resources. Example: if 1 and 2 name resources and 3 does not, the
        // first layout gets 3 and the scan for the second starts at 4.
        int id = 1;

        for (LayoutCfg layoutCfg : layouts) {
            try {
                while (resources.getResourceEntryName(id) != null) {
                    id++;
                }
            } catch (Resources.NotFoundException e) {
                layoutCfg.setLayoutId(id);
                id++;
            }
        }
    }

    public void override(UiLayouts uiLayouts) {
        if (uiLayouts == null || uiLayouts.layouts == null) {
            return;
        }

        for (LayoutCfg layoutCfg : uiLayouts.layouts) {
            // getLayout(String) returns only the first entry with this id, and it is removed only
            // when its analytics value equals the incoming one. An incoming variant therefore
            // replaces its twin, or else sits beside the existing entries, and it is always
            // appended at the end.
            LayoutCfg oldLayout = getLayout(layoutCfg.getId());
            if (oldLayout != null && StringUtils.equals(oldLayout.getAnalytics(), layoutCfg.getAnalytics())) {
                this.layouts.remove(oldLayout);
            }
            this.layouts.add(layoutCfg);
        }
    }
}
