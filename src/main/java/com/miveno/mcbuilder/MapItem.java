/*
 * Holds one saved-map entry: a title, a file, a timestamp and a relative-age text built from that
 * timestamp. Items sort by timestamp, oldest first, so setDateTime must run before any comparison.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import androidx.annotation.NonNull;

import java.io.File;
import java.util.Date;

class MapItem implements Comparable<MapItem>
{
	private String Tittle;
	private File mFile;
	private Date dateTime;
	private String Time;
	private Context mContext;

	MapItem(Context context)
	{
		mContext = context;
	}

	/**
	 * Orders by timestamp, ascending. A null timestamp, left before setDateTime runs, throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(@NonNull MapItem mapItem)
	{
		// negative if this is earlier, positive if given is earlier, 0 if equal
		return this.getDateTime().compareTo(mapItem.getDateTime());
	}

	Date getDateTime()
	{
		return dateTime;
	}

	String getFile()
	{
		// Requires setFile to have been called first; returns the file's path string.
		return mFile.toString();
	}

	String getTime()
	{
		return Time;

	}

	String getTittle()
	{
		return Tittle;
	}

	/**
	 * Splits the age into whole days, leftover hours and leftover minutes, and builds the text
	 * from the largest non-zero unit. It uses one string for 1, another for 2 to 4, and a third
	 * for the rest. Example: 2 h 5 min ago gives mins 5, hrs 2, days 0, so hours case 2 uses
	 * last_game_c_b.
	 */
	void setDateTime(Date dateTime)
	{
		Date now = new Date();
		long difference = now.getTime() - dateTime.getTime();
		int mins = (int) (difference / 60000 % 60);
		int hrs = (int) (difference / 3600000 % 24);
		int days = (int) (difference / 86400000);
		if (days == 0 && hrs == 0) // less than an hour ago
		{
			switch (mins)
			{
				case 1:
					// The one-minute form joins the number and the string without a space.
					Time = "1" + mContext.getString(R.string.last_game_b_a);
					break;
				case 2:
				case 3:
				case 4:
					Time = Integer.toString(mins) + " " + mContext.getString(R.string.last_game_b_b);
					break;
				default:
					Time = Integer.toString(mins) + " " + mContext.getString(R.string.last_game_b);
					break;
			}
		}
		else if (days == 0)
		{
			switch (hrs)
			{
				case 1:
					Time = Integer.toString(hrs) + " " + mContext.getString(R.string.last_game_c_a);
					break;
				case 2:
				case 3:
				case 4:
					Time = Integer.toString(hrs) + " " + mContext.getString(R.string.last_game_c_b);
					break;
				default:
					Time = Integer.toString(hrs) + " " + mContext.getString(R.string.last_game_c);
					break;
			}
		}
		else
		{
			switch (days)
			{
				case 1:
					Time = Integer.toString(days) + " " + mContext.getString(R.string.last_game_d_a);
					break;
				case 2:
				case 3:
				case 4:
					Time = Integer.toString(days) + " " + mContext.getString(R.string.last_game_d_b);
					break;
				default:
					Time = Integer.toString(days) + " " + mContext.getString(R.string.last_game_d);
					break;
			}
		}
		this.dateTime = dateTime;
	}

	void setFile(File file)
	{
		mFile = file;
	}

	void setTittle(String tittle)
	{
		Tittle = tittle;
	}
}
