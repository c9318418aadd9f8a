/*
 * RecyclerView adapter for the main category grid, built from a list of string maps. Each bind
 * sets the title from "name" and loads the picture with Picasso from Splash.imgUrl plus "image".
 * It also stores the row's "id" and "location" on the holder. Tapping the picture opens ItemsMain
 * with the title, id, location and a type of "1" as extras.
 */
package syon.com.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryMainAdapter extends RecyclerView.Adapter<CategoryMainAdapter.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    HashMap<String, String> mdata = new HashMap<String, String>();
    private Activity activity;


    public CategoryMainAdapter(Context context, ArrayList<HashMap<String, String>> arrData) {

        this.data = arrData;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_categories_main, null);
        CategoryMainAdapter.ViewHolder viewHolder = new CategoryMainAdapter.ViewHolder(listItem);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewTitle;
        public TextView txtViewId;
        public ImageView imageView;
        public RelativeLayout lytcity;
        CardView crdImage;

        /**
         * id and location start empty and are replaced on every bind, so the listener attached
         * once in the constructor always sends the values of the row currently shown.
         */
        String id = "";
        String location="";
        public ViewHolder(View itemView) {
            super(itemView);

            this.txtViewTitle = itemView.findViewById(R.id.txttitle);
            this.imageView = itemView.findViewById(R.id.grid_image);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ItemsMain.class);
                    i.putExtra("catename", txtViewTitle.getText().toString());
                    i.putExtra("id", id);
                    i.putExtra("location", location);
                    // Type is always "1" for launches from this grid.
                    i.putExtra("type","1");
                    v.getContext().startActivity(i);
                }
            });
        }
    }

    @Override

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // mdata is a shared field overwritten on every bind; only the row being bound uses it.
        mdata = data.get(i);

        viewHolder.txtViewTitle.setText(data.get(i).get("name"));

        Picasso.with(viewHolder.imageView.getContext())
                .load(Splash.imgUrl + mdata.get("image"))
                .into(viewHolder.imageView);

        viewHolder.id = mdata.get("id");
        // A row without a "location" key stores null here, and that null is what the click then
        // puts into the intent.
        viewHolder.location=mdata.get("location");

    }


    @Override
    public int getItemCount() {

        // The size of the list the constructor received, which the adapter keeps by reference.
        return data.size();
    }
}
