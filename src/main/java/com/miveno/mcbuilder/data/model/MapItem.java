/*
 * Describes one saved map for a list: its file, a title, the date it was last changed, and a
 * ready-made text saying how long ago that was. setDateTime must be called before compareTo,
 * because dateTime stays null until then. compareTo orders items by that date from oldest to
 * newest. The context given to the constructor supplies the localized words for the age text.
 */
package com.miveno.mcbuilder.data.model;

import android.content.Context;

import com.miveno.mcbuilder.R;

import java.io.File;
import java.util.Date;

public class MapItem implements Comparable<MapItem> {

    private File mFile;
    private Context mContext;
    private String Tittle, Time;
    private Date dateTime;

    public MapItem(Context context) {
        this.mContext = context;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setTittle(String tittle) {
        this.Tittle = tittle;
    }

    public String getTittle() {
        return Tittle;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public String getFile() {
        return mFile.toString();
    }

    public String getTime() { return Time; }

    public void setDateTime(Date dateTime) {
        // Elapsed time since the date is split into whole days, the hours left over within the
        // day, and the minutes left over within the hour. For example, 26 hours 5 minutes gives
        // days 1, hours 2 and mins 5, and only days is shown.
        long diff = System.currentTimeMillis() - dateTime.getTime();

        int mins = (int) (diff / (60 * 1000) % 60);
        int hours = (int) (diff / (60 * 60 * 1000) % 24);
        int days = (int) (diff / (24 * 60 * 60 * 1000));

        // The unit shown is the largest non-zero one. Each switch picks one of three string
        // resources: one for a count of 1, one for 2 to 4, and one for any other count, including
        // 0 minutes and counts of 5 or more.
        if (days == 0 && hours == 0) {
            switch(mins) {
                case 1:
                    Time = mins + mContext.getString(R.string.last_game_b_a);
                    break;
                case 2:
                case 3:
                case 4:
                    Time = mins + " " + mContext.getString(R.string.last_game_b_b);
                    break;
                default:
                    Time = mins + " " + mContext.getString(R.string.last_game_b);
                    break;
            }
        } else if (days == 0) {
            switch(hours) {
                case 1:
                    Time = hours + " " + mContext.getString(R.string.last_game_c_a);
                    break;
                case 2:
                case 3:
                case 4:
                    Time = hours + " " + mContext.getString(R.string.last_game_c_b);
                    break;
                default:
                    Time = hours + " "  + mContext.getString(R.string.last_game_c);
                    break;
            }
        }
        else {
            switch(days) {
                case 1:
                    Time = days + " "  + mContext.getString(R.string.last_game_d_a);
                    break;
                case 2:
                case 3:
                case 4:
                    Time = days + " "  + mContext.getString(R.string.last_game_d_b);
                    break;
                default:
                    Time = days + " "  + mContext.getString(R.string.last_game_d);
                    break;
            }
        }
        this.dateTime = dateTime;
    }

    @Override
    public int compareTo(MapItem map) {
        return this.getDateTime().compareTo(map.getDateTime());
    }
}
