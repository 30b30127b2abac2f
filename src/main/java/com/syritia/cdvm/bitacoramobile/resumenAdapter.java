/*
 * Turns each tripModelo into a list row: its title goes into texto1, its value into texto2, and a
 * check icon is shown. getView inflates a fresh row on every call instead of reusing convertView.
 * If inflation throws, it returns convertView. An exception while filling the row is swallowed,
 * and the row is returned as far as it got. Count and item lookups use the same list given to the
 * constructor, and getCount returns -1 when that list is null.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class resumenAdapter extends ArrayAdapter<resumenActivity.tripModelo> {


    Context context;
    ArrayList<resumenActivity.tripModelo> ArrayMessages;
    SharedPreferences sp;
    SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
    TextView texto1, texto2;
    ImageView image;
    /**
     * Holds a single icon, so every row shows index 0.
     */
    int[] images = new int[] {R.drawable.checked};

    public resumenAdapter(Context context, int resource, ArrayList<resumenActivity.tripModelo> objects) {
        super(context, resource, objects);
        this.context = context;
        // Keeps the same list object the superclass holds, so changes to it show in both.
        ArrayMessages = objects;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        if (ArrayMessages != null)
            return ArrayMessages.size();
        else
            return -1;
    }

    @Override
    public resumenActivity.tripModelo getItem(int position) {
        if (ArrayMessages == null)
            return null;
        else
            return ArrayMessages.get(position);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        View row = null;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot false: the row gets the parent's layout params, and the list adds the
            // row itself.
            row = inflater.inflate(R.layout.list_resumen_adapter, parent, false);

        }catch (Exception ex){

            return convertView;
        }
        try
        {
            // Reads straight from the list; a position out of range throws, and the catch below
            // swallows it.
            final resumenActivity.tripModelo modelo = ArrayMessages.get(position);

            texto1 = row.findViewById(R.id.texto1);
            texto2 = row.findViewById(R.id.texto2);
            image = row.findViewById(R.id.imagenbella);

            texto1.setText(String.valueOf(modelo.titles));
            texto2.setText(String.valueOf(modelo.valu));
            image.setImageResource(images[0]);


        }catch (Exception ex)
        {

        }

        return row;
    }
}
