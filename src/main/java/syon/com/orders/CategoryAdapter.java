/*
 * RecyclerView adapter that shows categories from a list of string maps, one row per map. Each
 * bind sets the title from "name" and loads the picture with Picasso from Splash.imgUrl plus the
 * "image" value. It also stores the row's "id" on the holder. Tapping the picture opens
 * Subcategory_activity with the shown title and that id as extras.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    HashMap<String, String> mdata = new HashMap<String, String>();
    private Activity activity;


    public CategoryAdapter(Context context, ArrayList<HashMap<String, String>> arrData) {

        this.data = arrData;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_categories, null);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewTitle;
        public TextView txtViewId;
        public ImageView imageView;
        public RelativeLayout lytcity;
        CardView crdImage;

        /**
         * Kept on the holder and rewritten on each bind, so the click listener, created once per
         * holder, sends the id of whichever row it currently shows.
         */
        String id="";

        public ViewHolder(View itemView) {
            super(itemView);

            this.txtViewTitle = itemView.findViewById(R.id.txt_title);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.crdImage=itemView.findViewById(R.id.cardView);

            this.lytcity = itemView.findViewById(R.id.rly_layout);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), Subcategory_activity.class);
                    i.putExtra("catename", txtViewTitle.getText().toString());
                    i.putExtra("id", id);
                    v.getContext().startActivity(i);
                }
            });
        }
    }

    @Override

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // mdata is one field shared by all binds and overwritten each call; it only holds the row
        // currently being bound.
        mdata = data.get(i);

        // Calling toString() on the value means a row without a "name" key throws here.
        viewHolder.txtViewTitle.setText(data.get(i).get("name").toString());



        Picasso.with(viewHolder.imageView.getContext())
                .load(Splash.imgUrl+mdata.get("image"))
                .into(viewHolder.imageView);

        viewHolder.id=mdata.get("id");

    }

    @Override
    public int getItemCount() {

        // The count comes from the list passed to the constructor, which the adapter keeps by
        // reference rather than copying.
        return data.size();
    }

}
