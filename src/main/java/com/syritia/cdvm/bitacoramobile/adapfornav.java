/*
 * Adapter that picks each row by its position rather than by the list contents. Position 0 is a
 * header built from shared preferences: profile photo, company name, current vehicle and driver
 * name. Positions 1 to 3 are fixed option rows with their own text and icon. The strings in cap
 * only set the row count and the value returned by getItem, and any position past 3 returns a null
 * view.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class adapfornav extends ArrayAdapter {

    ArrayList<String> cap;
    SharedPreferences sp;
    public adapfornav(@NonNull Context context, int resource, @NonNull ArrayList<String> capas) {
        super(context, resource, capas);
        cap = capas;
        sp = adminclas.getsharedpref();

    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        // Inflates with the static home.context rather than the adapter's own context.
        LayoutInflater inflate = LayoutInflater.from(home.context);

        View v = null;
        switch (position){

            case 0:
                v =  inflate.inflate(R.layout.headermenu,null);
                CircleImageView imagen = v.findViewById(R.id.profile_image);
                // The path comes from "picturecadena"; if no decodable file is there, decodeFile
                // returns null and the default avatar is shown.
                Bitmap bitmap = BitmapFactory.decodeFile(sp.getString("picturecadena","null"));
                if(bitmap!=null) {
                    imagen.setImageBitmap(bitmap);
                }else{
                    imagen.setImageDrawable(home.context.getResources().getDrawable(R.drawable.ic_avatar_user));
                }
                TextView tv = v.findViewById(R.id.txtunidad);
                TextView tv2 = v.findViewById(R.id.txtuser);
                TextView tv3 = v.findViewById(R.id.txtempresa);

                String nombrecorto = sp.getString("transportista","Razón social");

                // Cuts the company name to 36 characters; a 40-character name keeps its first 36.
                if(nombrecorto.length()>36){
                    nombrecorto = nombrecorto.substring(0,36);
                }

                tv3.setText(nombrecorto);
                // Shows "(Nick) Device" from the values SearchVehicle stored, falling back to
                // "null" and "notvehicle".
                tv.setText("(" + sp.getString("CurrentNick","null") + ") "+sp.getString("CurrentVehicle","notvehicle"));
                tv2.setText(sp.getString("username","Nombre de conductor"));

                break;
            case 1:
                // Rows 1 to 3 share the optionsview layout and differ only in title and icon.
                v = inflate.inflate(R.layout.optionsview,null);
                TextView tvconfiguracion = v.findViewById(R.id.titledesc);
                ImageView imgconfig = v.findViewById(R.id.iconoption);
                tvconfiguracion.setText("Configuración");
                imgconfig.setImageResource(R.drawable.usersetting);
                break;
            case 2:
                v = inflate.inflate(R.layout.optionsview,null);
                TextView tvunidad = v.findViewById(R.id.titledesc);
                tvunidad.setText("Cambiar unidad");
                ImageView imguni = v.findViewById(R.id.iconoption);
                imguni.setImageResource(R.drawable.localshipping);
                break;
            case 3:
                v = inflate.inflate(R.layout.optionsview,null);
                TextView tvsalir = v.findViewById(R.id.titledesc);
                tvsalir.setText("Salir");
                ImageView imgsalir = v.findViewById(R.id.iconoption);
                imgsalir.setImageResource(R.drawable.exit);
                break;

        }
        return v;

    }
    @Override
    public int getCount() {
        if(cap!=null) {
            return cap.size();
        }
        else{
            // Returns -1 when the list is null.
            return -1;
        }
    }

    @Override
    public String getItem(int i) {
        // Returns null when there is no list; otherwise it returns the string at that index.
        if(cap==null){
            return null;

        }else {
            return cap.get(i);
        }
    }
}
