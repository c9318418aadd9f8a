/*
 * Displays the order page layout and adds no behaviour of its own.
 */
package syon.com.orders;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Order_page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_page);
    }
}
