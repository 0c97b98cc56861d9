/*
 * Builds one top-menu row per MenuData item, filling its icon, name and explanation from resource
 * ids. getView inflates a row only when the list passes no recycled view, and stores that row's
 * three child views in a ViewHolder kept as the view's tag. A recycled row then reuses those
 * references and skips the findViewById lookups.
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
import jp.co.dradania.gshock.tab.data.MenuData;

/**
 * トップメニューのリスト用アダプタ
 */
public class TopMenuAdapter extends ArrayAdapter<MenuData> {
    private final LayoutInflater inflater;

    public TopMenuAdapter(Context context, List<MenuData> data) {
        // The layout resource is 0 because getView is overridden and inflates rows itself, so the
        // base class never builds a row from its own layout.
        super(context, 0, data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.top_item, parent, false);
            holder = new ViewHolder();
            holder.imgMenuIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
            holder.txtMenuName = (TextView) convertView.findViewById(R.id.txtMenuName);
            holder.txtMenuExplain = (TextView) convertView.findViewById(R.id.txtMenuExplain);
            convertView.setTag(holder);
        } else {
            // A recycled row was built by the branch above, so its tag holds the ViewHolder set
            // there.
            holder = (ViewHolder) convertView.getTag();
        }
        MenuData data = getItem(position);
        // All three values are resource ids, so the icon and both texts are looked up from
        // resources each time a row is bound.
        holder.imgMenuIcon.setImageResource(data.getIconId());
        holder.txtMenuName.setText(data.getNameId());
        holder.txtMenuExplain.setText(data.getExplainId());
        return convertView;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        ImageView imgMenuIcon;
        TextView txtMenuName;
        TextView txtMenuExplain;
    }
}
