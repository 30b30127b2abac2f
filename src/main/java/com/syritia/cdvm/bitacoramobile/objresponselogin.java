/*
 * Gson model of a login response: the JSON arrays "User" and "Access" map onto arrays of the inner
 * classes. @SerializedName binds each field to its JSON key, so a Java name can differ from its
 * key, as EMail does from "Email". Every value is read as a String.
 */
package com.syritia.cdvm.bitacoramobile;

import com.google.gson.annotations.SerializedName;

public class objresponselogin {

    /**
     * One entry of the "User" array: its id, user name and email.
     */
    class User {

        @SerializedName("ID")
        String ID;

        @SerializedName("UserName")
        String userName;

        @SerializedName("Email")
        String EMail;


    }

    /**
     * One entry of the "Access" array: client, account and dealer ids with their names, plus
     * level, services, commands and state, all as text.
     */
    class Access {

        @SerializedName("ID")
        String ID;

        @SerializedName("Client")
        String Client;

        @SerializedName("ClientName")
        String ClientName;

        @SerializedName("Account")
        String Account;

        @SerializedName("AccountName")
        String AccountName;

        @SerializedName("Dealer")
        String Dealer;

        @SerializedName("DealerName")
        String DealerName;

        @SerializedName("Level")
        String Level;

        @SerializedName("Services")
        String Services;

        @SerializedName("Commands")
        String Commands;

        @SerializedName("State")
        String State;



    }

    @SerializedName("User")
    User[] User;

    /**
     * The Java name differs from the JSON key "Access", which the annotation supplies.
     */
    @SerializedName("Access")
    Access[] accessCollection;
}
