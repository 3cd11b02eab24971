package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One queued event, a row of table "event". type selects the upload stream: "1" client log,
 * "2" network monitor, "3" game checkpoints, "4" check results sent at once.
 */
@DatabaseTable(tableName = "event")
public class Event {
    /**
     * Assigned by the store on insert. ApiClient drops every field named id, so it stays out of
     * upload bodies.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Every column is a string, even appId, taskId and timestamp. Ordering on them is textual, so
     * "10" sorts before "9".
     */
    @DatabaseField
    private String appId;
    @DatabaseField
    private String battery;
    @DatabaseField
    private String channel;
    @DatabaseField
    private String eventKey;
    /**
     * A JSON string built from HintEventTask's map. Upload bodies carry it as a string, not as a
     * nested object.
     */
    @DatabaseField
    private String hint;
    @DatabaseField
    private String location;
    @DatabaseField
    private String netw;
    @DatabaseField
    private String sessionId;
    @DatabaseField
    private String taskId;
    @DatabaseField
    private String taskVersion;
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String token;
    @DatabaseField
    private String type;

    public Event setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Event setBattery(String battery) {
        this.battery = battery;
        return this;
    }

    public Event setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Event setEventKey(String eventKey) {
        this.eventKey = eventKey;
        return this;
    }

    public Event setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public Event setLocation(String location) {
        this.location = location;
        return this;
    }

    public Event setNetw(String netw) {
        this.netw = netw;
        return this;
    }

    public Event setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public Event setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public Event setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    public Event setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Event setToken(String token) {
        this.token = token;
        return this;
    }

    public Event setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Only some fields have getters. battery, hint, location, netw, token and type are set here
     * and only reach JSON through field-based serialization.
     */
    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    @Override
    public String toString() {
        return "Event{id=" + id + ", taskId=" + taskId + ", eventKey=" + eventKey + ", type=" + type
                + ", timestamp=" + timestamp + ", hint=" + hint + "}";
    }
}
