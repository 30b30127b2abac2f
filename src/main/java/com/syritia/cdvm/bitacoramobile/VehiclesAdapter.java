/*
 * Backs the SearchVehicle list and its text filter. tempArray keeps the full list given at
 * construction, while originalArray holds whatever is currently shown. Filtering builds a new list
 * from tempArray, and publishResults swaps it into originalArray. getView, getCount and getItem
 * all read originalArray, so their positions always refer to the filtered view.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class VehiclesAdapter extends BaseAdapter implements Filterable {
    Context context;

    private ArrayList<SearchVehicle.vehicle> originalArray;
    VehiclesAdapter.CustomFilter customFilter;
    private ArrayList<SearchVehicle.vehicle> tempArray;
    /**
     * resource is ignored, and both lists start as the same object, so the first filter result
     * replaces only the reference in originalArray.
     */
    public VehiclesAdapter(@NonNull Context context, int resource, @NonNull ArrayList<SearchVehicle.vehicle> objects) {

        this.context=context;
        this.originalArray=objects;
        this.tempArray = objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Creates a new row on every call and does not reuse the view passed in.
        SearchVehicle.vehicle vh = originalArray.get(position);
        View rowView = inflater.inflate(R.layout.vehicleview, viewGroup, false);
        TextView nick =rowView.findViewById(R.id.nick);
        // A Nick containing "N-A" or "~" shows only the Device; otherwise Nick "Truck 5" with
        // Device "123" shows "Truck 5 (123)".
        if(vh.Nick.contains("N-A") || vh.Nick.contains("~")) {
            nick.setText(vh.Device);
        }else {
            nick.setText(vh.Nick +" (" + vh.Device + ")");
        }

        rowView.setTag(vh.Device);


        return rowView;
    }

    @Override
    public int getCount() {
        if(originalArray!=null) {
            return originalArray.size();
        }
        else{
            // Returns -1 when there is no list.
            return -1;
        }
    }

    @Override
    public SearchVehicle.vehicle getItem(int i) {
        return originalArray.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The row position doubles as its id, so ids change when the filter changes.
        return i;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so one filter instance serves every text change.
        if (customFilter==null){
            customFilter = new VehiclesAdapter.CustomFilter();
        }

        return customFilter;


    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if(constraint!=null && constraint.length()>0){
                // Upper-casing both sides makes the substring match case-insensitive; "ab" matches
                // Nick "Cabin" or Device "AB12".
                constraint=constraint.toString().toUpperCase();
                ArrayList<SearchVehicle.vehicle> filters = new ArrayList<>();

                for (int i=0;i<tempArray.size();i++){
                    if(tempArray.get(i).Nick.toUpperCase().contains(constraint) || tempArray.get(i).Device.toUpperCase().contains(constraint) ){
                        filters.add(tempArray.get(i));
                    }

                }

                filterResults.count = filters.size();
                filterResults.values=filters;



            }else{
                // A null or empty constraint restores the full original list.
                filterResults.count = tempArray.size();
                filterResults.values=tempArray;
            }




            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {

            originalArray   = (ArrayList<SearchVehicle.vehicle>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
