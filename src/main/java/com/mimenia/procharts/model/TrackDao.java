/*
 * Declares the Room operations on the track table, and TrackDao_Impl implements them. Delete and
 * update locate the row by id alone, and reads return lists that may be empty.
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
public interface TrackDao {
    @Insert
    long insertTrack(Track track);

    @Delete
    void deleteTrack(Track track);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateTrack(Track track);

    @Query("DELETE FROM track")
    void nukeTable();

    @Query("Select * from track")
    List<Track> getTrackList();

    /**
     * At most one element, since id is the primary key.
     */
    @Query("SELECT * FROM track WHERE id = (?)")
    List<Track> getTrackById(int id);
}
