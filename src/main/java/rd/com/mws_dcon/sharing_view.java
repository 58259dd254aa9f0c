/*
 * Shows the active shares stored as text under "sharing_view" in the "Login" preferences, using
 * custom_table_adapter. The stored text is split into records and fields, and each record whose
 * status field reads "active" is passed whole to the adapter. When nothing is stored, the list
 * starts empty.
 */
package rd.com.mws_dcon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class sharing_view extends AppCompatActivity {

    String TAG = sharing_view.class.getSimpleName();
    SharedPreferences login;
    ListView list_table;
    custom_table_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_view);

        login = getSharedPreferences("Login", MODE_PRIVATE);
        list_table = (ListView) findViewById(R.id.list_table_share);

        list_table();
    }

    private void list_table() {
        String sharing_view = login.getString("sharing_view", "");
        List<String> list = new ArrayList<>();
        if (sharing_view.equals("")) {
            Log.e(TAG, "sharing null");
        } else {
            // Keep only the share records whose status field is active
            String[] res_split = sharing_view.split("@");
            // Records sit in the second "@" piece, separated by "!"; the loop skips the last piece
            // after the final "!".
            String[] tbl_split = res_split[1].split("!");
            for (int i = 0; i < tbl_split.length - 1; i++) {
                String[] field_split = tbl_split[i].split(",");
                // The status is field 6 after splitting on commas and is trimmed before the exact
                // "active" match.
                if (field_split[6].trim().equals("active")) {
                    list.add(tbl_split[i]);
                }
            }
        }
        adapter = new custom_table_adapter(this, list);
        list_table.setAdapter(adapter);
    }
}
