/*
 * Models a server reply listing events that still have to be logged: a list of UnLoggedEvent
 * entries, each with a name and a map of string values. Gson fills the list.
 * getEventValueForRecord then turns one event's values into a HashMap of String to Object for
 * callers that need that type.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回需要上传的事件集合
 */
public class EventLogGetBean {

    @Expose
    @SerializedName(value = "eventsUnLogged")
    private List<UnLoggedEvent> eventsUnLogged;

    public List<UnLoggedEvent> getEventsUnLogged() {
        return eventsUnLogged;
    }

    public void setEventsUnLogged(List<UnLoggedEvent> unLoggedEvents) {
        this.eventsUnLogged = unLoggedEvents;
    }

    @Override
    public String toString() {
        return "EventLogGetBean{" +
                "eventsUnLogged=" + eventsUnLogged +
                '}';
    }

    public static class UnLoggedEvent {
        @Expose
        @SerializedName(value = "eventName")
        private String eventName;
        @Expose
        @SerializedName(value = "eventValue")
        private Map<String, String> eventValue;

        public String getEventName() {
            return eventName;
        }

        public Map<String, String> getEventValue() {
            return eventValue;
        }

        /**
         * Returns null when eventValue is null, otherwise a new map with the same entries, e.g.
         * {"level":"5"} becomes {"level":"5"} typed as Object. Adding or removing entries in one
         * map afterwards does not affect the other.
         */
        public HashMap<String, Object> getEventValueForRecord(){
            if (eventValue == null){
                return null;
            }

            // The initial capacity is the entry count; an empty source map gives an empty result,
            // not null.
            HashMap<String, Object> map = new HashMap<>(eventValue.entrySet().size());

            for (Map.Entry<String, String> entry : eventValue.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }

            return map;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setEventValue(Map<String, String> eventValue) {
            this.eventValue = eventValue;
        }

        @Override
        public String toString() {
            return "UnLoggedEvent{" +
                    "eventName='" + eventName + '\'' +
                    ", eventValue=" + eventValue +
                    '}';
        }
    }
}
