/*
 * Lists ApplicationData entries as rows with an icon, a name and a radio-style button. Tapping the
 * name calls onBootApplication, and tapping the button calls onSelectedItem. Both calls pass the
 * entry's package and activity names. They go through one static listener shared by every instance
 * of this adapter. The button background only mirrors each entry's selected flag. Changing which
 * entry is selected is left to the listener's owner, which must update the data and redraw the
 * list.
 */
package jp.co.dradania.gshock.tab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.twitter.ApplicationData;

/**
 * Twitterクライアント用アダプタクラス
 */
public class TwitterClientAdapter extends ArrayAdapter<ApplicationData> {
    /**
     * 完了時の通知用リスナ
     */
    public interface OnSelectedListener {
        /**
         * Reached from the radio button of a row.
         */
        public void onSelectedItem(String packageName, String activityName);

        /**
         * Reached from the name text of a row.
         */
        public void onBootApplication(String packageName, String activityName);
    }

    /**
     * Static, so the most recently set listener serves every adapter instance. While it is null,
     * taps do nothing.
     */
    private static OnSelectedListener listener = null;

    private final LayoutInflater inflater;


    public TwitterClientAdapter(Context context, List<ApplicationData> data) {
        super(context, 0, data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise its tagged holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.twitter_client_list_item, parent, false);
            holder = new ViewHolder();
            holder.imgTwitterClientIcon = (ImageView) convertView.findViewById(R.id.imgTwitterClientIcon);
            holder.txtTwitterClientName = (TextView) convertView.findViewById(R.id.txtTwitterClientName);
            holder.btnSelected = (Button) convertView.findViewById(R.id.btnSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ApplicationData data = getItem(position);
        holder.imgTwitterClientIcon.setImageDrawable(data.getIcon());

        holder.txtTwitterClientName.setText(data.getName());
        // Both listeners are replaced on each bind, so a recycled row reports the names of the
        // entry it now shows.
        holder.txtTwitterClientName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBootApplication(data.getPackageName(), data.getActivityName());
                }
            }
        });

        holder.btnSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectedItem(data.getPackageName(), data.getActivityName());
                }
            }
        });

        // The background is set on both branches, so a recycled row never keeps another entry's
        // selection image.
        if (data.isSelected()) {
            holder.btnSelected.setBackgroundResource(R.drawable.rad_true);
        } else {
            holder.btnSelected.setBackgroundResource(R.drawable.rad_false);
        }
        return convertView;
    }

    /**
     * This sets the shared selection listener for all instances. Pass null to stop notifications.
     */
    public static void setOnSelectedListener(OnSelectedListener listener) {
        TwitterClientAdapter.listener = listener;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        ImageView imgTwitterClientIcon;
        TextView txtTwitterClientName;
        Button btnSelected;
    }
}
