/*
 * Gson mapping of an operator record: name, contact, licence, address, and the owning client and
 * distributor ids.
 */
package com.syritia.cdvm.bitacoramobile;

import com.google.gson.annotations.SerializedName;

public class OperadorModel {

    @SerializedName("id")
    String id;
    @SerializedName("nombre")
    String nombre;
    /**
     * contacto is a plain String field, so Gson does not use the nested contacto class below for
     * it.
     */
    @SerializedName("contacto")
    String contacto;
    @SerializedName("licencia")
    public licencia licencia;
    @SerializedName("domicilio")
    String domicilio;
    @SerializedName("idCliente")
    String idCliente;
    @SerializedName("idDistribuidor")
    String idDistribuidor;

    public class licencia{
        @SerializedName("id")
        String id;
        @SerializedName("vigencia")
        String vigencia;

        /**
         * Lets a licence with its id and vigencia text also be built directly, outside Gson.
         */
        public licencia(String id, String vigencia) {
            this.id = id;
            this.vigencia = vigencia;
        }
    }

    public class contacto{
        @SerializedName("telefono")
        String telefono;
        @SerializedName("email")
        String email;

        public contacto(String email, String telefono) {
            this.email = email;
            this.telefono = telefono;
        }
    }
}
