/*
 * Base screen for listing media tied to the user's ski passes; subclasses supply the adapter,
 * media type, column count and empty-state text and image. afterViews picks one of two states from
 * the number of current passes: an empty view whose button opens the pass form, or a RecyclerView
 * inside a pull-to-refresh layout. A pull refresh asks SkiPassManager, on a background thread, to
 * reload for getMediaType. It then returns to the UI thread to stop the spinner and, on success,
 * swap in a fresh adapter.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tonicartos.superslim.LayoutManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.tracking.core.model.media.CallbackMedia;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaObject;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;

import java.util.ArrayList;

public abstract class MediaFragment extends AbstractModuleFragment {

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;

    View noSkiPassLayout;

    ImageView noSkiPassImageView;

    TextView noSkiPassTextView;

    Button noSkiPassButton;


    /**
     * Subclass hooks. getAdapter is called once in afterViews and again after every successful
     * refresh.
     */
    protected abstract String getEmptyDescription();

    protected abstract int getNumColumns();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract MediaType getMediaType();

    protected abstract Drawable getEmptyDrawable();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The ski-pass menu is inflated only when at least one pass exists; with none, no menu
        // entry leads to the pass list.
        if (SkiPassManager.getInstance(getActivity()).getCurrentSkiPasses().size() > 0) {
            inflater.inflate(R.menu.sp_activity_skipasses, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.my_ski_passes) {
            startFragment(ForfaitsFragment_.builder());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void afterViews() {
        // Only one of the two containers is made visible here; the other keeps the visibility it
        // has in the layout.
        if (SkiPassManager.getInstance(getActivity()).getCurrentSkiPasses().size() == 0) {
            // NO SKI PASS

            noSkiPassLayout.setVisibility(View.VISIBLE);

            noSkiPassImageView.setImageDrawable(getEmptyDrawable());
            noSkiPassTextView.setText(getEmptyDescription());
            noSkiPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A builder with no arguments, so the form opens with default fields.
                    ForfaitFragment_.FragmentBuilder_ builder = ForfaitFragment_.builder();
                    startFragment(builder);
                }
            });

        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            LayoutManager manager = new LayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(getAdapter());

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The reload runs off the main thread, and its callback is moved back with
                    // runOnUiThread before any view is touched.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            SkiPassManager.getInstance(getActivity()).getSkiPasses(getMediaType(), true, new CallbackMedia() {
                                @Override
                                public void done(Boolean succeeded, ArrayList<MediaObject> result, Exception cause) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the fragment was detached while the request ran,
                                            // no view is touched.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // The spinner stops on both success and failure. The
                                            // list is rebuilt only when cause is null, so a failed
                                            // refresh leaves the previous adapter in place.
                                            swipeRefreshLayout.setRefreshing(false);
                                            if (cause == null) {
                                                recyclerView.setAdapter(getAdapter());
                                            }

                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
