/*
 * Binds subcategory rows, which are maps with "name", "image" and "id" keys, into cells. Each cell
 * shows the name and has Picasso load the image from Splash.imgUrl joined with the row's "image"
 * value. Tapping a cell's image opens Items with that cell's title and the sid the holder kept at
 * its last bind.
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

public class SubCategoryAdapter  extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Holds the row most recently bound. It is overwritten on each onBindViewHolder call.
     */
    HashMap<String, String> mdata = new HashMap<>();
    private Activity activity;

    public SubCategoryAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    @NonNull
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the parent does not supply layout params for the cell's
        // root view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_subcategories, null);
        SubCategoryAdapter.ViewHolder viewHolder = new SubCategoryAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        mdata = data.get(position);


        // A row without a "name" key throws a NullPointerException here.
        holder.txtViewTitle.setText((data.get(position).get("name")).toString());
        Picasso.with(holder.imageView.getContext()).load(Splash.imgUrl + mdata.get("image")).into(holder.imageView);
        // The click listener is set once per holder, so storing the id here lets a recycled holder
        // open the row it shows now.
        holder.sid = mdata.get("id");

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewTitle,txtViewId;
        public ImageView imageView;
        CardView crdImage;
        public RelativeLayout lytcity;
        String id = "";
        String sid = "";
        public ViewHolder(final View v) {
            super(v);
            txtViewTitle = v.findViewById(R.id.txt_title);
            imageView = v.findViewById(R.id.imageView);
            crdImage = v.findViewById(R.id.cardView);
            // Title and sid are read at click time, not at construction, so the click reflects the
            // latest bind.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), Items.class);
                    i.putExtra("subcatename", txtViewTitle.getText().toString());
                    i.putExtra("sid", sid);
                    v.getContext().startActivity(i);
                }
            });
        }
    }

}
