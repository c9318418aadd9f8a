/*
 * Binds a list of string maps to image cards, reading the keys name, image, id, category_id,
 * subcategory_id and description from each row. Picasso loads each image from Splash.imgUrl
 * followed by the row's "image" value. Binding copies the row's values into the holder, and a tap
 * on the image later reads those holder fields to start ItemSingle with them as extras.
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

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    /**
     * The caller's list is held by reference, so changes to it appear after a notify call on this
     * adapter.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last.
     */
    HashMap<String, String> mdata = new HashMap<String, String>();
    private Context context;
    private Activity activity;

    public ItemAdapter(Context mcontext, ArrayList<HashMap<String, String>> mydata) {
        data = mydata;
        context = mcontext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null parent, the root layout's width and height attributes are not applied.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_items_item, null);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mdata = data.get(position);

        // Every row must contain "name", or toString() throws NullPointerException.
        holder.txtViewTitle.setText((data.get(position).get("name")).toString());
        Picasso.with(holder.imageView.getContext()).
                load(Splash.imgUrl + mdata.get("image")).
                into(holder.imageView);
        // Holders are recycled, so these fields must be reassigned on every bind for a tap to send
        // the row currently shown.
        holder.id = mdata.get("id");
        holder.cid = mdata.get("category_id");
        holder.sid = mdata.get("subcategory_id");
        holder.img = mdata.get("image");
        holder.description = mdata.get("description");

    }

    /**
     * Static, so it keeps no reference to the adapter. The click listener uses only the holder's
     * own fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtViewTitle;
        public TextView txtViewId;
        public RelativeLayout lytcity;
        public ImageView imageView;
        CardView crdImage;
        String id = "";
        String cid;
        String sid;
        String img;
        String name;
        String description;


        public ViewHolder(View itemView) {
            super(itemView);

            txtViewTitle = itemView.findViewById(R.id.txt_title);
            imageView = itemView.findViewById(R.id.imageView);
            crdImage = itemView.findViewById(R.id.cardView);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item name comes from the displayed text and the rest from holder fields.
                    // A key missing from the row arrives as a null extra.
                    Intent intent = new Intent(view.getContext(), ItemSingle.class);
                    intent.putExtra("itemname", txtViewTitle.getText().toString());
                    intent.putExtra("cid", cid);
                    intent.putExtra("sid", sid);
                    intent.putExtra("description", description);
                    intent.putExtra("id", id);
                    intent.putExtra("img", img);
                    view.getContext().startActivity(intent);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One card per map in the list.
        return data.size();
    }
}
