/*
 * Holds the views of one timeline row so a RecyclerView adapter can fill them without looking them
 * up again. The constructor finds every text, icon and layout view once in the inflated row, and
 * the adapter then writes into these fields when it binds data. The timeline marker is set up here
 * from the view type given at creation. Rows of different view types therefore get their marker
 * lines drawn differently, and a holder is only reused for rows of the same type.
 */
package rd.com.mws_dcon;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;

class TimeLineViewHolder extends RecyclerView.ViewHolder {
    /**
     * Text fields for the event's date, mode, group name, valve lists grouped by outcome, set and
     * run durations, and flow start and end readings. They are filled per row at bind time.
     */
    TextView text_date, text_mode, text_group_name, text_on_valves, text_error_valves, text_not_on, text_not_off, text_set_duration, text_run_duration, text_flow_start, text_flow_end;
    ImageView img_mode_icon, img_group_icon, img_time_icon, img_flow_icon, img_warning_icon;
    RelativeLayout rel_flow;
    TimelineView mTimelineView;

    TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);
        text_date = (TextView) itemView.findViewById(R.id.text_timeline_date);
        text_mode = (TextView) itemView.findViewById(R.id.text_timeline_title);
        text_group_name = (TextView) itemView.findViewById(R.id.text_group_title);
        text_on_valves = (TextView) itemView.findViewById(R.id.text_on_valves);
        text_error_valves = (TextView) itemView.findViewById(R.id.text_error_valves);
        text_not_on = (TextView) itemView.findViewById(R.id.text_not_on_valves);
        text_not_off = (TextView) itemView.findViewById(R.id.text_not_off_valves);
        text_set_duration = (TextView) itemView.findViewById(R.id.text_set_duration);
        text_run_duration = (TextView) itemView.findViewById(R.id.text_run_duration);
        text_flow_start = (TextView) itemView.findViewById(R.id.text_start_flow);
        text_flow_end = (TextView) itemView.findViewById(R.id.text_end_flow);

        img_mode_icon = (ImageView) itemView.findViewById(R.id.img_mode_icon);
        img_group_icon = (ImageView) itemView.findViewById(R.id.img_group_icon);
        img_time_icon = (ImageView) itemView.findViewById(R.id.img_duration_icon);
        img_flow_icon = (ImageView) itemView.findViewById(R.id.img_flow_icon);
        img_warning_icon = (ImageView) itemView.findViewById(R.id.img_warning_icon);

        rel_flow = (RelativeLayout) itemView.findViewById(R.id.rel_flow);
        mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
        // initLine must run once per holder with the view type that RecyclerView used to create
        // it. A recycled holder keeps this marker setup, which is why it is done here and not at
        // bind time.
        mTimelineView.initLine(viewType);
    }
}
