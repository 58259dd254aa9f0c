/*
 * Draws a bar chart of daily water-flow values for one unit from the log string saved in the "Log"
 * preferences under "<id>flow_log". The string is split on "@" into records and each record on "!"
 * into a date, a value and a total. getXAxisValues builds the day labels and the total, and
 * getDataSet builds the bar heights. chart_data redraws only when the stored string differs from
 * the one last drawn. It is called on resume and for each "DCON_RECEIVED" broadcast that carries
 * data while the screen is in the foreground.
 */
package rd.com.mws_dcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

public class flow_log extends AppCompatActivity {
    BarChart barChart;
    String TAG = "flow_log",id_;
    SharedPreferences log;
    ArrayList<String> x_date;
    ArrayList<Float> y_val;
    /**
     * Set by getXAxisValues from the last record's third field and shown in the chart description.
     */
    String total_flow = "";
    /**
     * old_log keeps the string last drawn; its first value "0" lets the first real log draw.
     */
    String old_log = "0",response;
    String field_name;
    IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_log);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DCON_RECEIVED");
        x_date = new ArrayList<>();
        y_val = new ArrayList<>();
        // The intent must carry extras; the field name becomes the upper-case title.
        field_name = getIntent().getExtras().getString("Field");
        id_ = getIntent().getExtras().getString("ID");
        setTitle(field_name.toUpperCase());
        log = getSharedPreferences("Log", Context.MODE_PRIVATE);
        barChart = findViewById(R.id.chart1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, and only senders holding
        // HTTPHandler.DATA_PERMISSION can reach it.
        registerReceiver(intentReceiver, intentFilter, HTTPHandler.DATA_PERMISSION, null);
        String stored_log = log.getString(id_+"flow_log",null);
        // No stored log, or one marked "no_data", leaves the chart empty.
        if (stored_log != null && !stored_log.contains("no_data"))
            chart_data();
    }
    private void chart_data() {
        // equals(null) returns false, so an absent log also counts as a change here.
        if (!old_log.equals(log.getString(id_+"flow_log",null))) {
            old_log = log.getString(id_+"flow_log",null);
            try {
                barChart.setDrawBarShadow(false);
                barChart.setDrawValueAboveBar(true);
                XAxis xAxis = barChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(1f);
                xAxis.setLabelCount(7);
                // getXAxisValues runs before the description is built, so total_flow is already
                // set when it is read.
                xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(getXAxisValues()));
                BarData barData = new BarData(getDataSet());
                Description desc = new Description();
                desc.setText("Total Flow - "+total_flow);
                desc.setTextSize(18);
                barChart.setDescription(desc);
                barChart.removeAllViews();
                barChart.setData(barData);
                barChart.animateXY(2000, 2000);
                barChart.invalidate();
                barChart.getAxisRight().setEnabled(false);
            } catch (Exception e) {
                Log.e(TAG, "chart data" + e.toString());
            }
        }
    }

    private ArrayList<IBarDataSet> getDataSet() {
        y_val = new ArrayList<>();
        String stored_log = log.getString(id_+"flow_log",null);
        // For example, "h@a-b-07!12.5!80@a-b-08!3!83" gives bars 12.5 and 3 at x 0 and 1; the text
        // before the first "@" is skipped.
        String[] val = stored_log.split("@");
        for (int x = 1;x< val.length;x++){
            String[] value = val[x].split("!");
            y_val.add(Float.valueOf(value[1]));
        }
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        for (int i = 0; i < y_val.size(); i++) {
            // The x position is the record index, which the formatter uses to look up the label.
            BarEntry barEntry1 = new BarEntry(i, y_val.get(i));
            valueSet1.add(barEntry1);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Flow Of Water");
        barDataSet1.setValueTextSize(10f);
        Legend legend = barChart.getLegend();
        legend.setTextSize(11);
        legend.setTextColor(Color.BLACK);
        legend.setXEntrySpace(5f);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        return dataSets;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
    }
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's text only triggers a redraw; the chart still reads its data from
            // preferences.
            response = intent.getExtras().getString("data_msg_out");
            if (response != null) {
                String stored_log = log.getString(id_+"flow_log",null);
                if (stored_log != null && !stored_log.contains("no_data"))
                    chart_data();
            }
        }
    };

    private ArrayList<String> getXAxisValues() {
        x_date = new ArrayList<>();
        String stored_log = log.getString(id_+"flow_log",null);
        String[] val = stored_log.split("@");
        for (int x = 1;x< val.length;x++){
            String[] value = val[x].split("!");
            String[] date = value[0].split("-");
            // The third "-"-separated part of the date is used as the label, so dates need at
            // least two dashes.
            x_date.add(date[2]);
            total_flow = value[2];
        }
        // Repeated day labels are dropped, keeping first-seen order; any bar index past the end of
        // the list gets an empty label from the formatter.
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        hashSet.addAll(x_date);
        x_date.clear();
        x_date.addAll(hashSet);
        return x_date;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            Intent intent = new Intent(flow_log.this, navigation_pager.class);
            intent.putExtra("Field", field_name);
            intent.putExtra("ID", id_);
            intent.putExtra("open_from", TAG);
            // CLEAR_TOP brings an existing navigation_pager back to the top and closes the screens
            // above it; open_from tells it the caller was this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {
        private List labels;
        Calendar mCalendar = Calendar.getInstance();
        /**
         * The month is read once, when the formatter is created, from the current date (Calendar
         * months start at 0, hence the + 1), so every label shows the current month.
         */
        int month = mCalendar.get(Calendar.MONTH) + 1;
        private ReportChartXAxisValueFormatter(ArrayList<String> val) {
            labels = val;
        }
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The axis value is truncated to an index, and an index outside the list falls into
            // the catch and yields "".
            int index = (int) value;
            String label = "";
            try {
                label = labels.get(index)+"/"+month;
            }
            catch (Exception e){
                label = "";
            }
            return label;
        }
    }
}
