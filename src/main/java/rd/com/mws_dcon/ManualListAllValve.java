/*
 * Lets the user pick up to ten valves of one drip unit from a grid and saves that choice to the
 * "Valve" shared preferences. onCreate reads the comma-separated valve list stored for the drip ID
 * passed in the intent and shows it through ManualAllValveAdapter. Each grid click toggles one
 * valve in checkArray and storeValNum, which stay index-aligned, and then refreshes the adapter,
 * which shares checkArray. The OK menu item writes the selection and closes the activity.
 */
package rd.com.mws_dcon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManualListAllValve extends AppCompatActivity {

    /**
     * Filled in onCreateOptionsMenu, where check-all, back, delete and add are hidden, leaving OK
     * and refresh visible.
     */
    MenuItem menu_add, menu_delete, menu_refresh, menu_check_all, menu_back, menu_ok;
    Menu menu;
    SharedPreferences getValve;
    GridView gridView;
    String dripID;

    //array list for the valves
    List<String> arrayList;

    //adapter for the valve grid
    ManualAllValveAdapter manualAllValveAdapter;

    /**
     * checkArray holds the selected valve numbers as integers for the adapter and the ten-valve
     * limit. storeValNum holds the same valves as strings at the same indexes, so the two lists
     * must always change together.
     */
    List<Integer> checkArray = new ArrayList<>();
    List<String> storeValNum = new ArrayList<>();

    TextView noValveTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_valve);

        gridView = findViewById(R.id.grid_list_all_valve);
        noValveTV = findViewById(R.id.text_no_all_valve_list);

        // Entries in the stored list begin with the valve number before a dash; for example
        // "3-a,12-b" gives the valves 3 and 12.
        getValve = getSharedPreferences("Valve", MODE_PRIVATE);

        //gets the drip ID from the intent.
        dripID = getIntent().getStringExtra("ID");

        //gets the valves in sharedPreferences
        String saved_Array = getValve.getString(dripID + "_irrigation_valves", "");

        // When nothing is stored, the grid gets no adapter and the no-valve text stays visible.
        if (!saved_Array.isEmpty()) {
            noValveTV.setVisibility(View.INVISIBLE);
            String[] valves = saved_Array.split(",");
            this.arrayList = new ArrayList<>();
            //add the valves onto the list.
            this.arrayList.addAll(Arrays.asList(valves));
            //provide the adapter for the page
            manualAllValveAdapter = new ManualAllValveAdapter(this, this.arrayList, checkArray);
            //set the adapter to the grid
            gridView.setAdapter(manualAllValveAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the part before the first dash is used; entry "12-b" gives 12. parseInt
                // throws if that part is not a number.
                String[] valve_number = arrayList.get(position).split("-");
                int valveNumber = Integer.parseInt(valve_number[0]);

                // Clicking a selected valve deselects it. index is an int, so remove(int) drops by
                // position rather than by value, and the same slot is removed from both lists.
                if (checkArray.contains(valveNumber)) {
                    int index = checkArray.indexOf(valveNumber);
                    checkArray.remove(index);
                    storeValNum.remove(index);
                } else {
                    // A new valve is refused with a toast once ten are already selected.
                    if (checkArray.size() < 10) {
                        checkArray.add(valveNumber);
                        storeValNum.add(valve_number[0]);
                    } else {
                        show_toast("Reached maximum Valves");
                    }
                }
                // Passes the current selection so the adapter redraws the checked states.
                manualAllValveAdapter.reFill(checkArray);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.node_menu, menu);
        this.menu = menu;

        //menu items references with id
        menu_check_all = menu.findItem(R.id.action_check_all);
        menu_back = menu.findItem(R.id.action_back);
        menu_ok = menu.findItem(R.id.action_ok);
        menu_delete = menu.findItem(R.id.action_delete_node);
        menu_add = menu.findItem(R.id.action_add_node);
        menu_refresh = menu.findItem(R.id.action_refresh);

        //hide the following menu items
        menu_check_all.setVisible(false);
        menu_back.setVisible(false);
        menu_delete.setVisible(false);
        menu_add.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_ok) {

            if(checkArray.size() > 0) {
                // Saved under "<dripID>manual_valve" in List.toString form, e.g. "[3, 12]". With
                // no selection nothing is saved and the activity stays open.
                getValve.edit().putString(dripID + "manual_valve", storeValNum.toString()).apply();
                finish();
            } else
                show_toast("No Valves Selected");
        }

        // Every item, including OK, also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void show_toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
