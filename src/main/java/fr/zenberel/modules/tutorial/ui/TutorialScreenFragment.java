/*
 * Shows one tutorial screen's image, with a progress view that stays visible until loading ends.
 * The screen comes from setConfiguration or, after the system recreates the fragment, from its
 * arguments. A drawable found by resource name takes priority over the image URL, and both are
 * loaded with Picasso.
 */
package fr.zenberel.modules.tutorial.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.config.TutorialScreen;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.tutorial.R;

public class TutorialScreenFragment extends Fragment {
    private static final String SCREEN_ARG = "screen";

    private TutorialScreen screen;

    /**
     * Also kept in the arguments, from which a fragment that the system recreates gets it back.
     */
    public void setConfiguration(final TutorialScreen screen) {
        this.screen = screen;
        final Bundle arguments = new Bundle();
        arguments.putSerializable(SCREEN_ARG, screen);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_tutorial_screen_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // After the system recreates the fragment, the field is null and only the arguments
        // survive, so the screen is read back from them.
        if (screen == null && getArguments() != null) {
            screen = (TutorialScreen) getArguments().getSerializable(SCREEN_ARG);
        }
        if (screen != null) {
            final ImageView imageView = view.findViewById(R.id.image);
            final View progress = view.findViewById(R.id.progress);
            // getIdentifier returns 0 when no drawable has that name, so 0 means falling back to
            // the URL.
            int imageResId = 0;
            if (StringUtils.hasLength(screen.getImageResourceName())) {
                imageResId = getResources().getIdentifier(screen.getImageResourceName(), "drawable", getContext().getPackageName());
            }
            if (imageResId != 0) {
                Picasso.get().load(imageResId).into(imageView);
                progress.setVisibility(View.GONE);
            } else if (StringUtils.hasLength(screen.getImageUrl())) {
                // fit and centerCrop size the picture to the ImageView. The progress view is
                // hidden on both success and error, so a failed download does not leave it
                // spinning.
                Picasso.get().load(StringUtils.getTransformedUri(screen.getImageUrl())).fit().centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(final Exception e) {
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
