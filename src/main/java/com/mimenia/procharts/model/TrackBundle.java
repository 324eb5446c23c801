/*
 * Room entity for the trackbundle table: a named row holding a trackIds string, trackNumber, sec,
 * and creation date and time strings, with id assigned on insert.
 */
package com.mimenia.procharts.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "trackbundle")
public class TrackBundle {
    /**
     * Track container data
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int sec;
    public String name;
    public String trackIds;
    public int trackNumber;
    public String create_date;
    public String create_time;
}
