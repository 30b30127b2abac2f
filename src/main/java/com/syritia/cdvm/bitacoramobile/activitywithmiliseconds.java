/*
 * Plain holder for one activity record: the constructor copies every argument into the
 * same-ordered fields, with all values kept as strings except the millisecond timestamp dateMs.
 */
package com.syritia.cdvm.bitacoramobile;

public class activitywithmiliseconds {

    String ID;
    String DateTime;
    String eventName;
    String Lat;
    String Lon;
    String Location;
    String drivingTime;
    String Distance;
    String iddleTime;
    String nRecord;
    /**
     * The only numeric field, holding the event time in milliseconds.
     */
    long dateMs;

    //INICIALIZAMOS EL OBJETO y ASIGNAMOS LOS VALORES RECIBIDOS AL OBJETO
    public activitywithmiliseconds(String id, String datetime, String event, String lat, String lon, String loc, String drivtime, String distance, String idletime, String nrecord,long datems) {
        ID = id;
        DateTime = datetime;
        eventName = event;
        this.Lat = lat;
        this.Lon = lon;
        Location = loc;
        drivingTime = drivtime;
        this.Distance = distance;
        iddleTime = idletime;
        this.nRecord = nrecord;
        this.dateMs = datems;
    }

}
