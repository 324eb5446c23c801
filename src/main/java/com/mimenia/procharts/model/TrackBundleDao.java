/*
 * Declares the Room operations on the trackbundle table, and TrackBundleDao_Impl supplies their
 * bodies. Delete and update find the row by id alone. Each query returns a list that is empty when
 * nothing matches.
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
public interface TrackBundleDao {
    @Insert
    long insertTrackBundle(TrackBundle trackBundle);

    @Delete
    void deleteTrackBundle(TrackBundle trackBundle);

    @Query("DELETE FROM trackbundle")
    void nukeTable();

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateTrackBundle(TrackBundle trackBundle);

    @Query("Select * from trackbundle")
    List<TrackBundle> getTrackBundleList();

    @Query("SELECT * FROM trackbundle WHERE create_date = (?)")
    List<TrackBundle> getTrackListByDate(String createDate);

    /**
     * Matches the primary key, so the list holds at most one bundle.
     */
    @Query("SELECT * FROM trackbundle WHERE id = (?)")
    List<TrackBundle> getTrackListById(int id);
}
