/*
 * Detail screen for one item, filled from the extras that ItemAdapter puts in its intent. It shows
 * the name in white in the action bar, the HTML description and the image loaded by Picasso from
 * Splash.imgUrl. The book button starts Book with the category, subcategory and item id, the last
 * sent as "pid". Up navigation acts like back.
 */
package syon.com.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ItemSingle extends AppCompatActivity {

    String title, description, id, cid, sid, image;
    TextView txt_pname, txt_description;
    ImageView img;
    Button btn_book;
    Context context;

    /**
     * The context stored here is read only by the click listener, which runs after onCreate.
     */
    public ItemSingle() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_single);

        // getExtras() is null if the intent carries no extras. A missing key gives null for that
        // field.
        title = getIntent().getExtras().getString("itemname");
        id = getIntent().getExtras().getString("id");
        cid = getIntent().getExtras().getString("cid");
        sid = getIntent().getExtras().getString("sid");
        description = getIntent().getExtras().getString("description");
        image = getIntent().getExtras().getString("img");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is wrapped in a font tag so the action bar renders it white. It is inserted
        // unescaped, so markup in the name is interpreted too.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + title + "</font>"));

        txt_pname = findViewById(R.id.itemname);
        txt_description = findViewById(R.id.description);
        img = findViewById(R.id.imageView);

        btn_book = findViewById(R.id.btn_book);
        txt_pname.setText(title);
        // Html.fromHtml needs a non-null description, so the "description" extra must be present.
        txt_description.setText(Html.fromHtml(description));
        Picasso.with(img.getContext()).
                load(Splash.imgUrl + image).
                into(img);

        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Book.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("cid", cid);
                intent.putExtra("sid", sid);
                // The item's id is sent under the key "pid".
                intent.putExtra("pid", id);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity, and returning true marks the up event as handled.
        onBackPressed();
        return true;
    }
}
