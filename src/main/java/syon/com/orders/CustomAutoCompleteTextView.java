/*
 * Autocomplete field whose suggestion items are HashMaps. When one is picked,
 * convertSelectionToString puts that map's "description" value into the text box in place of the
 * map's default toString form.
 */
package syon.com.orders;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import java.util.HashMap;

public class CustomAutoCompleteTextView  extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        /** Each item in the autocompetetextview suggestion list is a hashmap object */

        HashMap<String, String> hm = (HashMap<String, String>) selectedItem;


        return hm.get("description");
    }

}
