/*
 * Lists service categories from the local database in a two-column grid. onCreate walks the cursor
 * from selectAllcate into id, name and image maps, then reassigns subcats_List1 to the list
 * returned by getcatedata. The adapter therefore receives that second list. Up navigation returns
 * to the previous screen like Back.
 */
package syon.com.orders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;

public class OurServices extends AppCompatActivity  {

    Activity activity;

    Context context = this;
    DBController controller = new DBController(this);
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static ArrayList<HashMap<String, String>> mylist = null;
    public static ArrayList<HashMap<String, String>> subcats_List1 = null;
    public static ArrayList<HashMap<String, String>> subcats_List2 = null;
    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_services);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "Our Services" + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        subcats_List1 = new ArrayList<>();
        Cursor cursor = controller.selectAllcate();
        // On an empty cursor moveToFirst finds no row, so the count check skips the loop;
        // otherwise the loop reads one map per row until it passes the last.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String img = cursor.getString(cursor.getColumnIndex("image"));
                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("name", name);
                map.put("image", img);
                subcats_List1.add(map);
                cursor.moveToNext();
            }
        }
        // The cursor is closed once its rows are copied, since the maps hold plain strings.
        cursor.close();
        RecyclerView mRecyclerView = findViewById(R.id.cate_list);
        subcats_List1 = controller.getcatedata();
        // The two columns fill row by row: with 5 categories the grid has 3 rows, and the last row
        // holds one cell.
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setAdapter(new CategoryAdapter(activity, subcats_List1));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
