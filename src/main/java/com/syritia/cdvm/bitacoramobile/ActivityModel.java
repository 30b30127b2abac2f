/*
 * Gson mapping of an activity-log response: geocoding flag and token, an array of event records,
 * and comments.
 */
package com.syritia.cdvm.bitacoramobile;

import com.google.gson.annotations.SerializedName;

public class ActivityModel {

    @SerializedName("geoRequired")
    boolean geoRequired;
    @SerializedName("geoToken")
    String geoToken;
    /**
     * Each element becomes one row in ActivityAdapter.
     */
    @SerializedName("Response")
    Responseobj Response[];
    @SerializedName("Comments")
    String Comments;

    public class Responseobj{

        /**
         * The names cross over: nRecord receives the JSON "ID" value and ID receives "nRecord".
         */
        @SerializedName("ID")
        String nRecord;
        @SerializedName("nRecord")
        String ID;
        @SerializedName("DateTime")
        String DateTime;
        @SerializedName("Location")
        String Location;
        @SerializedName("Lat")
        String Lat;
        @SerializedName("Lon")
        String Lon;
        @SerializedName("eventName")
        String eventName;
        @SerializedName("drivingTime")
        String drivingTime;
        @SerializedName("iddleTime")
        String iddleTime;
        @SerializedName("Distance")
        String Distance;
    }

}
