/*
 * Binds AlarmSettingData items to alarm list rows that show the name, time, repeat text and an
 * enabled checkbox. Tapping the checkbox plays a sound unless manner mode is on, stores the new
 * flag on the item and resets its snooze count. It then schedules or cancels the alarm through
 * AlarmUtil, saves the item with PreferencesUtil and refreshes the widget. One MediaPlayer is
 * prepared in the constructor and shared by every row. clear() releases that player and drops the
 * context and inflater.
 */
package jp.co.dradania.gshock.tab.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import jp.co.dradania.gshock.tab.R;
import jp.co.dradania.gshock.tab.data.watch.AlarmSettingData;
import jp.co.dradania.gshock.tab.util.AlarmUtil;
import jp.co.dradania.gshock.tab.util.PreferencesUtil;

/**
 * アラームリストのアダプタ
 */
public class AlarmListAdapter extends ArrayAdapter<AlarmSettingData> {
    LayoutInflater inflater;
    Context context;
    /**
     * Shared by every row's checkbox. clear() releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The click handler reads this field on each tap rather than when the row is bound, so
     * setMannerMode also affects rows already on screen.
     */
    private boolean isMannerMode = false;

    public AlarmListAdapter(Context context, List<AlarmSettingData> data, boolean isManner) {
        super(context, 0, data);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.isMannerMode = isManner;
        // prepare() runs synchronously here, so start() in the click handler needs no further
        // setup. Any failure is only printed, and the rows still display.
        try {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099653");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, soundUri);
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException ignore) {
            ignore.printStackTrace();
        } catch (SecurityException ignore) {
            ignore.printStackTrace();
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise the holder stored
        // in the view's tag saves the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtAlarmTitle = (TextView) convertView.findViewById(R.id.txtAlarmTitle);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtRepeat = (TextView) convertView.findViewById(R.id.txtRepeat);
            holder.checkEffective = (CheckBox) convertView.findViewById(R.id.checkEffective);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so that the click listener below captures the item for this position.
        final AlarmSettingData data = getItem(position);
        holder.txtAlarmTitle.setText(data.getAlarmName());
        holder.txtTime.setText(data.getTime());
        holder.txtRepeat.setText(data.getRepeat());
        holder.checkEffective.setChecked(data.isAlarmEffectiveFlag());
        // A new listener replaces the one from the row's previous item on every bind, so a
        // recycled checkbox always acts on the item it now shows.
        holder.checkEffective.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMannerMode) {
                    mediaPlayer.start();
                }
                // setChecked during binding does not fire this click listener, so only user taps
                // reach this point. By then the checkbox has already toggled, and isChecked
                // returns the new state.
                CheckBox check  = (CheckBox) v;
                data.setAlarmEffectiveFlag(check.isChecked());
                data.resetSnoozeTimes();
                // An enabled alarm is scheduled, and a disabled one is cancelled by its number.
                // Saving after scheduling stores the date that was scheduled, which the ringing
                // screen counts its snooze from. The widget is refreshed in both cases.
                if (check.isChecked()) {
                    AlarmUtil.scheduleAlarm(context, data, false);
                } else {
                    AlarmUtil.cancelAlarm(context, data.getAlarmNumber());
                }
                PreferencesUtil.saveAlarmSetting(context, data);
                AlarmUtil.updateWidget(context);
            }
        });
        return convertView;
    }

    /**
     * Called when manner mode changes. It takes effect from the next checkbox tap.
     */
    public void setMannerMode(boolean isMannerMode) {
        this.isMannerMode = isMannerMode;
    }

    /**
     * Besides removing the items, this frees the player and drops the context and inflater. The
     * null check means a second call does not release the player twice.
     */
    @Override
    public void clear() {
        super.clear();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        inflater = null;
        context = null;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        TextView txtAlarmTitle;
        TextView txtTime;
        TextView txtRepeat;
        CheckBox checkEffective;
    }
}
