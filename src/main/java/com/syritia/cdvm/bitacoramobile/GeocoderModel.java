/*
 * Gson mapping of a paged geocoding reply: records pairing an nRecord with a Referencia text, plus
 * the total page count.
 */
package com.syritia.cdvm.bitacoramobile;

import com.google.gson.annotations.SerializedName;

public class GeocoderModel {

    @SerializedName("Response")
    geoObject Response[];

    @SerializedName("totalPages")
    int totalPages;

    public class geoObject{

        @SerializedName("nRecord")
        String nRecord;
        @SerializedName("Referencia")
        String Referencia;

    }
}
