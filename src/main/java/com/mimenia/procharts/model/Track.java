/*
 * Room entity for the track table: one latitude and longitude fix per row, with date and time
 * strings and a bundle name.
 */
package com.mimenia.procharts.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "track")
public class Track {
    /**
     * Raw track data
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public double latitude;
    public double longitude;
    public String create_date;
    public String create_time;
    public String bundleName;
}
