/*
 * Shows RingtoneData items as rows with a title and a radio image that reflects each item's select
 * flag. Each row also gets a top, middle or bottom background from its position, so the list reads
 * as one grouped block. Selection lives only in the data items. To move the mark, a caller must
 * change the flags and have the list redrawn.
 */
package jp.co.dradania.gshock.tab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.hub.RingtoneData;

/**
 * FindMeの着信音リスト用のアダプタ
 */
public class RingtoneListAdapter extends ArrayAdapter<RingtoneData> {
    private final LayoutInflater inflater;

    public RingtoneListAdapter(Context context, List<RingtoneData> data) {
        super(context, 0, data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise its tagged holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hub_find_me_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.imgRadio = (ImageView) convertView.findViewById(R.id.imgRadio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RingtoneData data = getItem(position);
        holder.txtTitle.setText(data.getTitle());
        // The image is set on both branches, so a recycled row never keeps its previous item's
        // radio state.
        if (data.isSelect()) {
            holder.imgRadio.setImageResource(R.drawable.rad_true);
        } else {
            holder.imgRadio.setImageResource(R.drawable.rad_false);
        }
        // With 3 items, position 0 gets the top background, 1 the middle and 2 the bottom. With a
        // single item, position 0 matches this first test and gets the top background.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.bg_child_t);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.bg_child_b);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_child_m);
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        TextView txtTitle;
        ImageView imgRadio;
    }
}
