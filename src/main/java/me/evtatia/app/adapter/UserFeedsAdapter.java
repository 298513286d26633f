/*
 * Binds one feed entry to a list row, reusing rows through a ViewHolder kept in the row's tag, and
 * leaves load-more rows to FeedAdapter. Each bind first hides every media widget, then shows one
 * layout picked from the entry's media, type and media type: a work card, an audio play button, an
 * inline video, a picture grid or a single picture. Clicks go to listener objects that receive
 * this adapter and the entry. The video branch reads and updates state shared across binds
 * (playingPosition, playbackStarted, resumePending, resumePosition, videoView, mediaController) to
 * decide whether the row keeps, restarts or starts playback.
 */
package me.evtatia.app.adapter;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import me.evtatia.app.util.ListUtils;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.ui.widget.wheel.NoFocusTextView;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.CacheUtil;
import me.evtatia.app.util.ImageLoader;

public class UserFeedsAdapter extends FeedAdapter {


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Footer rows come back from FeedAdapter as they are; none of the holder binding below
		// applies to them.
		if (super.isLoadMorePosition(position)) {
			convertView = super.getView(position, convertView, parent);
		} else {

			ViewHolder holder = null;
			final FeedSimpleInfo itemInfo = (FeedSimpleInfo) getItem(position);
			final View mainView;

			// New rows inflate the layout and cache their children in a ViewHolder; recycled rows
			// read that holder back, so each bind must reset anything the previous entry set.
			if (convertView == null) {
				mainView = LayoutInflater.from(context).inflate(
						R.layout.user_feeds_list_item, null);
				holder = new ViewHolder();
				holder.bindViews(mainView);
				mainView.setTag(holder);
			} else {
				mainView = convertView;
				holder  = (ViewHolder) mainView.getTag();
			}

			// All media widgets start hidden so a recycled row shows only what this entry turns
			// back on.
			holder.progress.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.picLayout.setVisibility(View.GONE);
			holder.picGrid.setVisibility(View.GONE);
			holder.picView.setVisibility(View.GONE);
			View.OnClickListener likeClick = new UserFeedLikeClickListener(this, itemInfo, holder);

			// This audio play listener is the default; a video row replaces it further down.
			holder.playButton.setOnClickListener(new UserFeedPlayClickListener(this, itemInfo, holder));
			// The media controller is shared by all rows, so each bind hides it and only the
			// playing video row shows it again.
			mediaController.setVisibility(View.GONE);

			// With media present, type below 4 shows the work card; otherwise media type 0 is
			// audio, 1 is video, and any other value shows no media widget.
			if (!TextUtils.isEmpty(itemInfo.getMedia())) {
				if (itemInfo.getType() < 4) {
					holder.workLayout.setVisibility(View.VISIBLE);
					ImageLoader.loadImageDefault(context, holder.workImage, itemInfo.getWorks_thumb());
					holder.workName.setText(itemInfo.getWorks_name());
					// Concatenating with an empty string turns the score into text for setText.
					holder.workScore.setText("" + itemInfo.getWorks_score());
					holder.workLevel.setText(itemInfo.getWorks_level());
				} else if (itemInfo.getMedia_type() == 0) {
					holder.workLayout.setVisibility(View.GONE);
					holder.progress
							.setProgress(0);
					holder.playButton
							.setImageResource(R.drawable.feedbofang);
					holder.playButton.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.VISIBLE);

					// The play animation runs only when the shared player is playing this entry's
					// URL, compared ignoring case; otherwise any animation left from another entry
					// is cleared.
					if (audioPlayer != null && audioPlayer.isPlaying()
							&& itemInfo.getMedia().equalsIgnoreCase(audioPlayer.getCurrentUrl())) {
						playAudioAnimation(context, holder.playButton);
					} else {
						holder.playButton.clearAnimation();
					}
				} else if (itemInfo.getMedia_type() == 1) {
					holder.workLayout.setVisibility(View.GONE);
					holder.picLayout.setVisibility(View.VISIBLE);

					// Video rows swap the play click for one that knows the list position, which
					// the playing-row checks below compare against.
					holder.playButton.setOnClickListener(new UserFeedVideoClickListener(this, position));

					new UserFeedVideoCompletionListener(this, itemInfo);
					// A reused row may still have a Picasso request pending on its image view; it
					// is cancelled before this entry's thumbnail is loaded.
					if(convertView!=null){
						Picasso.with(context).cancelRequest(holder.picView);
					}
					ImageLoader.loadImageDefault(context, holder.picView,
							ImageLoader.toThumbUrl(itemInfo.getWorks_thumb()));
					// The adapter drives the video view of the row currently being bound.
					videoView = holder.videoView;
					// The row whose video is playing keeps it through a rebind (a data refresh).
					boolean keepsPlaying = playingPosition == position && videoView.isPlaying();
					if (!keepsPlaying) {
						videoView.stopPlayback();
					}
					videoView.setVisibility(View.VISIBLE);
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton
							.setImageResource(R.drawable.feed_item_video_play);
					ViewGroup.LayoutParams lp = videoView.getLayoutParams();
					lp.width = DisplayUtils.getScreenWidth();
					// Video and cover use full screen width at a 640:480 aspect; a 1080 px wide
					// screen gives 1080 * 480 / 640 = 810 px high, and multiplying before dividing
					// keeps the integer result exact.
					lp.height = (DisplayUtils.getScreenWidth() * 480 / 640);
					videoView.setLayoutParams(lp);

					videoView.setOnTouchListener(new UserFeedVideoTouchListener(this));
					videoView.setListener(new UserFeedVideoProgressListener(this));
					holder.picView.setLayoutParams(lp);

					// Three cases: the playing row still playing only restores the controls; the
					// playing row not playing is started again; any other row shows its cover and
					// play button.
					if (keepsPlaying) {
						mediaController.setVisibility(View.VISIBLE);
						holder.playButton.setVisibility(View.INVISIBLE);
						holder.picView.setVisibility(View.INVISIBLE);
					} else if (playingPosition == position) {
						mediaController.setVisibility(View.VISIBLE);
						holder.playButton.setVisibility(View.INVISIBLE);
						holder.picView.setVisibility(View.INVISIBLE);
						// When playback has started before, or resumePosition is -1, the old
						// playback is stopped before the view is set up again.
						if ((playbackStarted || resumePosition == -1) && videoView != null) {
							videoView.setVisibility(View.GONE);
							videoView.stopPlayback();
						}
						videoView.setVisibility(View.VISIBLE);
						holder.picView.setVisibility(View.INVISIBLE);
						mediaController.setMediaPlayer(videoView);
						videoView.setMediaController(mediaController);
						videoView.requestFocus();

						videoView.resume();

						// A positive resumePosition with a pending resume continues playback;
						// otherwise the path is loaded from CacheUtil.resolveUrl. Both paths clear
						// resumePending and set playbackStarted, so a later rebind of this row
						// goes through the stop at the check above.
						if (resumePosition > 0 && resumePending) {
							videoView.resume();
							resumePending = false;
							playbackStarted = true;
						} else {
							videoView.setVideoPath(CacheUtil.resolveUrl(itemInfo.getMedia(), true));
							resumePending = false;
							playbackStarted = true;
						}

						videoView.setOnCompletionListener(new UserFeedLoopCompletionListener(this));
						videoView.setOnPreparedListener(new UserFeedPreparedListener(this));
					} else {
						holder.playButton.setVisibility(View.VISIBLE);
						holder.playButton
								.setImageResource(R.drawable.feed_item_video_play);
						holder.picView.setVisibility(View.VISIBLE);
						holder.picView.setVisibility(View.VISIBLE);
						if (videoView != null) {
							videoView.setVisibility(View.GONE);
						}
					}
				} else {
					holder.workLayout.setVisibility(View.GONE);
				}
			} else {
				holder.workLayout.setVisibility(View.GONE);
				// Without media, more than one picture uses the grid, two columns for exactly four
				// pictures (a 2x2 block) and three otherwise; a single or absent list falls
				// through to the first raw picture.
				if (itemInfo.getPics() != null && itemInfo.getPics().size() > 1) {
					holder.picLayout.setVisibility(View.VISIBLE);
					holder.picGrid.setVisibility(View.VISIBLE);
					PicAdapter adapter = new PicAdapter(context,
							itemInfo.getPics());
					if (itemInfo.getPics().size() == 4) {
						holder.picGrid.setNumColumns(2);
					} else {
						holder.picGrid.setNumColumns(3);
					}
					holder.picGrid.setAdapter(adapter);
					holder.picGrid.setOnItemClickListener(new UserFeedPicItemClickListener(this, itemInfo));

				} else if (!ListUtils.isEmpty(itemInfo.getPics_raw())) {
					holder.picView.setVisibility(View.VISIBLE);
					holder.picLayout.setVisibility(View.VISIBLE);
					if(convertView!=null){
						Picasso.with(context).cancelRequest(holder.picView);
					}
					ImageLoader.loadImageDefault(context, holder.picView,
							itemInfo.getPics_raw().get(0));
					holder.picView.setTag(new Boolean(false));
				}
			}
			if (!TextUtils.isEmpty(itemInfo.getContent())) {
				holder.desc.setVisibility(View.VISIBLE);

				DisplayUtils.setRichText(holder.desc,
						itemInfo.getContent(), context);
				// Links are added after the rich text is set so they apply to the final text, and
				// the link movement method lets them respond to taps.
				Linkify.addLinks(holder.desc.textView, 0xf);
				holder.desc.setMovementMethod(NoFocusTextView.LinkMovement.getInstance());
			} else {
				holder.desc.setVisibility(View.GONE);
			}
			holder.shareLayout.setOnClickListener(new UserFeedShareClickListener(this, itemInfo));
			bindLikeState(itemInfo, holder.likeIcon, holder.likeCount);
			holder.likeLayout.setOnClickListener(likeClick);
			holder.commentCount.setText(String.valueOf(itemInfo
					.getComments_count()));
			View.OnClickListener commentClick = new UserFeedCommentClickListener(this, itemInfo);
			holder.shareCount.setText(itemInfo.getShare_count()+"");
			holder.commentLayout.setOnClickListener(commentClick);
			String timeString;
			// The current user's own entries get formatSmartTime; other users' entries get a
			// relative time.
			if (isCurrentUser(itemInfo.getUid())) {
				timeString = TimeUtil.formatSmartTime(itemInfo.getTime());
			} else {
				timeString = TimeUtil.timeAgo(itemInfo
						.getTime());
			}
			holder.timeText.setText(timeString);
			// The whole row and the description open comments through the same listener as the
			// comment button.
			mainView.setOnClickListener(commentClick);
			holder.desc.setOnClickListener(commentClick);
			convertView = mainView;
		}
		return convertView;
	}

	protected UserFeedsAdapter() {
		super(null);
	}

}
