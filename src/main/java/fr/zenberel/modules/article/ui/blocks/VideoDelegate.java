/*
 * Lists an article's videos under a styled section header, one inflated row per video with a
 * thumbnail and name. Tapping a row opens the UI that Config builds for that video. Nothing is
 * inflated when the article has no videos or the stub is unavailable.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.utils.CollectionUtils;

import java.util.List;

public class VideoDelegate extends BlockDelegate {

	public VideoDelegate(@NonNull Article article, @NonNull ViewStub viewStub) {
		super(article, viewStub);
	}

	@Override
	public void init(Context context) {

		final List<Video> videos = article.getVideos();
		if (CollectionUtils.hasItems(videos) && viewStub != null) {
			ViewStub stub = viewStub.get();
			if (stub == null)
				return;

			final ViewGroup header = (ViewGroup) stub.inflate();
			final TextView view = header.findViewById(R.id.header);
			applySectionStyle(view, R.string.article_section_video);

			LayoutInflater layoutInflater = LayoutInflater.from(header.getContext());
			for (final Video video : videos) {

				// The row is inflated with header as parent but not attached, so it gets header's
				// layout params and is added explicitly below.
				View videoView = layoutInflater.inflate(R.layout.lp_article_video_item, header, false);

				videoView.setOnClickListener(
						v -> Config.showUi(v.getContext(), Config.getInstance().getDataModelUi(v.getContext(), video, null))
				);
				// fit() sizes the image to the thumbnail view, so Picasso waits until that view
				// has been measured before loading.
				Picasso.get()
						.load(video.getThumbnail())
						.fit()
						.centerCrop()
						.into((ImageView) videoView.findViewById(R.id.thumbnail));

				((TextView) videoView.findViewById(R.id.title)).setText(video.getName());

				header.addView(videoView);
			}
		}
	}
}
