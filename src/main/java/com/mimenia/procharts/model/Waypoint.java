/*
 * Room entity for the Waypoint table: a named, noted position with a visibility flag, depth and
 * date strings, plus a lookup that turns the icon name into a mipmap resource id.
 */
package com.mimenia.procharts.model;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Waypoint")
public class Waypoint {
    public @PrimaryKey(autoGenerate = true)
    int id;
    public String name;
    public String note;
    public String icon;
    public double latitude;
    public double longitude;
    public boolean visible;
    public String create_date;
    public String modified_date;
    public float depth;

    // Method to get icon by its name
    public int getResourceId(Context inContext) {
        int resourceId;
        // A null icon throws NullPointerException here; getIdentifier returns 0 when no mipmap has
        // that lowercased name.
        String adjustedNameOfImage = icon.toLowerCase();
        resourceId = inContext.getResources().getIdentifier(adjustedNameOfImage, "mipmap", inContext.getPackageName());
        return resourceId;
    }

    public Waypoint() {
    }
}
