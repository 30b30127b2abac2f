/*
 * Gson-mapped model of one trip: top-level trip fields plus nested carrier, vehicle, owner and
 * driver objects, the driver holding a licence object. Each field is tied to a JSON key through
 * @SerializedName, so the Java names can differ from the server keys. @NonNull is only an
 * annotation here and nothing in this code checks it. Dates are kept as raw strings, and the
 * nested classes are inner (non-static), so building one in code requires an enclosing TripModel
 * instance.
 */
package com.syritia.cdvm.bitacoramobile;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TripModel {
    //ATRIBUTOS GENERALES DE VIAJE
    @SerializedName("id")
    @NonNull
    String id;
    @SerializedName("Name")
    @NonNull
    String nombreviaje;
    @SerializedName("routeName")
    @NonNull
    String ruta;
    @SerializedName("idDistribuidor")
    @NonNull
    String idDistribuidor;
    @SerializedName("startDate")
    @NonNull
    String fechaInicio;
    @SerializedName("expectedEndDate")
    @NonNull
    String fechaFin;
    @SerializedName("Origin")
    String Origen;
    @SerializedName("Destination")
    @NonNull
    String destino;


    //ATRIBUTOS PARA EL CARRIER
    @SerializedName("Carrier")
    @NonNull
    public carrier Carrier;

    //ATRIBUTOS PARA EL VEHICLE
    @SerializedName("Vehicle")
    @NonNull
    public vehicle vehiculo;

    //ATRIBUTOS PARA EL PROPIETARIO (OWNER)
    @SerializedName("Owner")
    @NonNull
    public propietario propietario;
    //ATRIBUTOS PARA EL DRIVER
    @SerializedName("Driver")
    @NonNull
    public Driver operador;
    public class carrier{
        @SerializedName("Id")
        @NonNull
        String id;
        @SerializedName("businessName")
        @NonNull
        String razonSocial;
        @SerializedName("Address")
        @NonNull
        String ubicacion;
        @SerializedName("Modality")
        @NonNull
        String modalidad;
        @SerializedName("serviceType")
        @NonNull
        String srv;

        public carrier(String id, String razonSocial, String ubicacion, String modalidad, String srv) {
            this.id = id;
            this.razonSocial = razonSocial;
            this.ubicacion = ubicacion;
            this.modalidad = modalidad;
            this.srv = srv;
        }
    }
    public class vehicle{
        @SerializedName("Id")
        @NonNull
        String ids;
        @SerializedName("Nick")
        @NonNull
        String nicks;
        @SerializedName("Brand")
        @NonNull
        String marca;
        @SerializedName("Model")
        String modelo;
        @SerializedName("Plates")
        @NonNull
        String placas;
        @SerializedName("Color")
        @NonNull
        String colors;

        /**
         * colors is the last parameter even though it is assigned first; callers pass arguments in
         * parameter order.
         */
        public vehicle(String ids, String nicks, String marca, String modelo, String placas, String colors) {
            this.colors = colors;
            this.ids = ids;
            this.nicks = nicks;
            this.marca = marca;
            this.modelo = modelo;
            this.placas = placas;
        }
    }
    public class propietario{

        @SerializedName("Name")
        @NonNull
        String nombre;
        @SerializedName("NIP")
        @NonNull
        String nip;

        public propietario(String nombre, String nip) {
            this.nombre = nombre;
            this.nip = nip;
        }
    }
    /**
     * The constructor sets only id and name, so licencia stays null unless deserialization fills
     * it.
     */
    public class Driver{
        @SerializedName("id")
        @NonNull
        String id;
        @SerializedName("Licence")
        @NonNull
        public licencia licencia;
        @SerializedName("Name")
        @NonNull
        String nombre;

        public Driver(String id, String nombre) {
            this.id = id;
            this.nombre = nombre;
        }
    }
    /**
     * Expiration is stored as the raw string the server sends; nothing here parses it.
     */
    public class licencia{
        @SerializedName("Id")
        @NonNull
        String id;
        @SerializedName("Expiration")
        @NonNull
        String vigencia;
        @SerializedName("Type")
        @NonNull
        String type;

        public licencia(String id, String vigencia, String type) {
            this.id = id;
            this.vigencia = vigencia;
            this.type = type;
        }
    }
    /**
     * Uses lowercase keys "id", "contenido" and "ts" and declares no constructor, so it only has
     * the default one.
     */
    public class commentarios{
        @SerializedName("id")
        @NonNull
        String id;
        @SerializedName("contenido")
        @NonNull
        String contenido;
        @SerializedName("ts")
        @NonNull
        String ts;
    }

}
