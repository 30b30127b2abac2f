/*
 * Gson model for a status reply: a "data" array of records, each with GPS and server times,
 * position, speed, course, orientation, odometer, battery, GPS validity and event name. Every
 * value, numeric ones too, is held as a String. Each SerializedName gives the exact JSON key,
 * matched with case, so "Batery" must appear in the JSON as written. The constructor takes the
 * fields in declaration order.
 */
package com.syritia.cdvm.bitacoramobile;

import com.google.gson.annotations.SerializedName;

public class status {

    /**
     * Null when the JSON has no "data" key.
     */
    @SerializedName("data")
    objstatus[] data;

    class objstatus{

        @SerializedName("dtGPS")
        String dtGPS;
        @SerializedName("dtSRV")
        String dtSRV;
        @SerializedName("Lat")
        String Lat;
        @SerializedName("Lon")
        String Lon;
        @SerializedName("Location")
        String Location;
        @SerializedName("Speed")
        String Speed;
        @SerializedName("Course")
        String Course;
        @SerializedName("Orientation")
        String Orientation;
        @SerializedName("Odometer")
        String Odometer;
        @SerializedName("Batery")
        String Batery;
        @SerializedName("GPSValid")
        String GPSValid;
        @SerializedName("eventName")
        String eventName;

        /**
         * Takes the fields in declaration order; each argument is assigned to the field of the
         * same meaning.
         */
        public objstatus(String dtGPS, String dtSRV, String lat, String lon, String location, String speed, String course, String orientation, String odometer, String batery, String GPSValid, String eventName){

            this.dtGPS = dtGPS;
            this.dtSRV = dtSRV;
            Lat = lat;
            Lon = lon;
            Location = location;
            Speed = speed;
            Course = course;
            Orientation = orientation;
            Odometer = odometer;
            Batery = batery;
            this.GPSValid = GPSValid;
            this.eventName = eventName;
        }
    }
}
