/*
 * Declares the Room operations on the Waypoint table; writes locate rows by id and every query
 * returns a list.
 */
package com.mimenia.procharts.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface WaypointDao {
    @Insert
    long insertWaypoint(Waypoint waypoint);

    @Delete
    void deleteWaypoint(Waypoint waypoint);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateWaypoint(Waypoint waypoint);

    @Query("Delete from waypoint")
    void nukeTable();

    @Query("Select * from waypoint")
    List<Waypoint> getWaypointList();

    /**
     * Room stores booleans as 0 or 1, so this returns only waypoints whose visible flag is true.
     */
    @Query("SELECT * FROM waypoint WHERE visible is 1")
    List<Waypoint> getVisibleWaypointList();

    /**
     * The caller supplies any wildcards; for example, "%reef%" matches a note containing reef in
     * any ASCII case, while a pattern without % matches only whole notes.
     */
    @Query("SELECT * FROM waypoint WHERE note LIKE :waypointNote")
    List<Waypoint> filterWaypointList(String waypointNote);

    /**
     * NOCASE puts "alpha" before "Bravo" whatever the letter case.
     */
    @Query("SELECT * FROM waypoint ORDER BY name COLLATE NOCASE ASC")
    List<Waypoint> sortWaypointListByName();
}
