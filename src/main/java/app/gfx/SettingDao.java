/*
 * Declares reads and writes on the AppStat table: two list queries and four changes keyed by a
 * package string.
 */
package app.gfx;

import androidx.room.Dao;

import java.util.List;

/**
 * DAO of the AppStat table: the games chosen for gaming mode. Implemented by {@link SettingDao_Impl}.
 */
@Dao
public interface SettingDao {
    List<AppStat> getAll();

    List<AppStat> findByKey(String key);

    void insert(AppStat appStat);

    void setSelected(String pkg, boolean selected);

    void setLocked(String pkg, boolean locked);

    void delete(String pkg);
}
