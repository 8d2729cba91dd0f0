/*
 * Controls a help panel view. The constructor wires its RecyclerView as a vertical list of
 * HelpAdapter rows with dividers and makes the close button call hide; show, hide and isVisible
 * then only set or read the root view's visibility.
 */
package fr.zenberel.modules.runwaymap.ui.help;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.runwaymap.R;

public class HelpDelegate {

    private final View root;
    private final RecyclerView recyclerView;

    public HelpDelegate(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(new HelpAdapter());
        UiUtils.addDivider(recyclerView, R.drawable.lp_common_item_divider, 1);
        root.findViewById(R.id.close_btn).setOnClickListener(view -> hide());
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        root.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

}
