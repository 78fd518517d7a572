// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the track service's status codes.
package com.amap.api.track;

public final class ErrorCode {
    private ErrorCode() {
    }

    /** Codes passed to OnTrackLifecycleListener. */
    public static final class TrackListen {
        public static final int START_TRACK_SUCEE = 2005, START_TRACK_SUCEE_NO_NETWORK = 2006, START_TRACK_ALREADY_STARTED = 2007,
                START_GATHER_TRACK_NOT_STARTED = 2008, START_GATHER_ALREADY_STARTED = 2009, START_GATHER_SUCEE = 2010,
                STOP_GATHER_GATHER_NOT_STARTED = 2011, STOP_GATHER_TRACK_NOT_STARTED = 2012, STOP_GATHER_SUCCE = 2013,
                STOP_TRACK_SUCCE = 2014, STOP_TRACK_TRACK_NOT_STARTED = 2015;

        private TrackListen() {
        }
    }

    /** Codes of the query responses. */
    public static final class Response {
        public static final int SUCCESS = 10000, PARAM_ERROR = 20000, TERMINAL_NOT_EXIST = 20050, TERMINAL_ALREADY_EXIST = 20009;

        private Response() {
        }
    }
}
