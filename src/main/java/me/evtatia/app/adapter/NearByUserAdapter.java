/*
 * Fills list rows of nearby users, with a nickname styled by sex, distance, level icon and avatar.
 * The load-more row is left to the superclass. Tapping the avatar runs NearByAvatarClickListener
 * for that user.
 */
package me.evtatia.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import me.evtatia.app.model.NearByUserInfo;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.model.Levels;

public class NearByUserAdapter extends BaseUserAdapter {

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (super.isLoadMoreItem(position)) {
      return super.getView(position, convertView, parent);
    } else {

      boolean update = false;
      if (convertView == null) {
        update = false;
        convertView = LayoutInflater.from(context).inflate(
            R.layout.nearby_user_list_item, null);
      } else {
        // A recycled row is looked up again with findViewById on every bind, as no holder is kept.
        update = true;
      }

      NearByUserInfo info = (NearByUserInfo) getItem(position);
      TextView distance = (TextView) convertView.findViewById(R.id.distance);

      TextView title = (TextView) convertView.findViewById(R.id.title);

      ImageLoader.bindUserName(title, info.getNickname(), info.getSex(), 0);

      TextView desc = (TextView) convertView.findViewById(R.id.desc);

      // The secondary line repeats the nickname.
      desc.setText(info.getNickname());

      // The score is shown with "KM" appended and no formatting, e.g. a score of 3 gives "3KM".
      distance.setText(info.getScore() + "KM");

      ImageView star = (ImageView) convertView.findViewById(R.id.imv_star);
      // Levels of 0 or less hide the level icon.
      if (info.getLevel() > 0) {
        star.setVisibility(View.VISIBLE);
        star.setImageResource(Levels.getLevelIcon(info.getLevel()));
      } else {
        star.setVisibility(View.GONE);
      }

      ImageView avatar = (ImageView) convertView.findViewById(R.id.list_avatar);

      // On a recycled row, any avatar load still pending for the previous user is cancelled before
      // the new one starts.
      if (update) {
        Picasso.with(context).cancelRequest(avatar);
      }
      ImageLoader.loadImageDefault(context, avatar, info.getAvatar());

      avatar.setOnClickListener(new NearByAvatarClickListener(this, info));

    }
    return convertView;
  }

  /**
   * Protected, and passes null to the superclass constructor.
   */
  protected NearByUserAdapter() {
    super(null);
  }
}
