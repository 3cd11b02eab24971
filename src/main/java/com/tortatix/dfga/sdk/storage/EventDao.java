package com.tortatix.dfga.sdk.storage;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.tortatix.dfga.sdk.bean.Event;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps an ORMLite RuntimeExceptionDao for Event rows; "oldest" means lowest id.
 */
final class EventDao {

    private RuntimeExceptionDao<Event, Long> dao;

    EventDao(DatabaseHelper helper) {
        dao = helper.getRuntimeExceptionDao(Event.class);
    }

    long getEventSizeByType(String type) throws SQLException {
        // SelectArg binds type as a parameter instead of placing it in the SQL text.
        return dao.queryBuilder().where().eq("type", new SelectArg(type)).countOf();
    }

    List<Event> getTopEventsByType(Long size, String type) throws SQLException {
        QueryBuilder<Event, Long> builder = dao.queryBuilder();
        builder.where().eq("type", new SelectArg(type));
        // Ascending id, so the oldest events of this type are taken first.
        builder.orderBy("id", true);
        builder.limit(size);
        return builder.query();
    }

    /**
     * Deletes the oldest events of every type, not of a single type.
     */
    void deleteTopEvent(long size) throws SQLException {
        QueryBuilder<Event, Long> builder = dao.queryBuilder();
        builder.orderBy("id", true);
        builder.limit(size);
        dao.delete(builder.query());
    }

    Event saveEvent(Event event) throws SQLException {
        // createIfNotExists returns the stored row when the id already exists, so saving a
        // duplicate adds no row.
        return dao.createIfNotExists(event);
    }

    int deleteUploadedEvents(List<Event> events) throws SQLException {
        // Returns the number of rows deleted.
        return dao.delete(events);
    }

    long getEventSize() throws SQLException {
        return dao.countOf();
    }

    int deleteEvent(Event event) throws SQLException {
        return dao.delete(event);
    }
}
