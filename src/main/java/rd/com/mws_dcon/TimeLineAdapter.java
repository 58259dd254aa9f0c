/*
 * Binds TimeLineModel entries to timeline rows in a RecyclerView. Each message is a "!"-separated
 * string: part 0 is the mode, part 1 the group name, and the later parts are scanned for labels
 * such as "ON Valves", "Error Valves", "Not-ON Valves", "Not-OFF Valves", "Set Time", "Run Time",
 * "Flow Start" and "Flow End". Each label found shows or hides its matching view. Because holders
 * are recycled, most branches set their views visible or gone explicitly on every bind. The marker
 * follows the entry's OrderStatus, and the row type follows the item's place in the list.
 */
package rd.com.mws_dcon;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {

    private List<TimeLineModel> dataList;
    private Context mContext;

    TimeLineAdapter(List<TimeLineModel> feedList) {
        this.dataList = feedList;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on both the position and the item count; the result is passed to the holder in
        // onCreateViewHolder.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @NonNull
    @Override
    public TimeLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here for onBindViewHolder to load drawables and colors, which relies on
        // RecyclerView creating a holder before binding it.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_timeline, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLineViewHolder holder, int position) {

        TimeLineModel timeLineModel = dataList.get(position);

        // INACTIVE gets a grey vector marker, ACTIVE a primary-tinted vector marker, and any other
        // status the plain marker with the primary color.
        if (timeLineModel.getStatus() == OrderStatus.INACTIVE) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, android.R.color.darker_gray));
        } else if (timeLineModel.getStatus() == OrderStatus.ACTIVE) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active, R.color.colorPrimary));
        } else {
            holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker), ContextCompat.getColor(mContext, R.color.colorPrimary));
        }


        // An empty date hides the date line entirely.
        if (!timeLineModel.getDate().isEmpty()) {
            holder.text_date.setVisibility(View.VISIBLE);
            holder.text_date.setText(DateTimeUtils.parseDateTime(timeLineModel.getDate()));
        } else
            holder.text_date.setVisibility(View.GONE);

        String timeline = timeLineModel.getMessage();
        // For example, "Auto!G1!ON Valves-3\n!Set Time-00:10" gives mode "Auto", group "G1", and
        // later parts "ON Valves-3\n" and "Set Time-00:10".
        String[] split_message = timeLineModel.getMessage().split("!");

        holder.text_mode.setText(split_message[0]);
        holder.text_group_name.setText(split_message[1]);

        // "ON Valves" is shown only when it sits at index 2. Anywhere else, the view stays hidden.
        if (timeline.contains("ON Valves")) {
            if (split_message[2].contains("ON Valves")) {
                holder.text_on_valves.setVisibility(View.VISIBLE);
                holder.text_on_valves.setText(split_message[2]);
            } else {
                holder.text_on_valves.setVisibility(View.GONE);
            }
        } else {
            holder.text_on_valves.setVisibility(View.GONE);
        }

        // Each part checked before the first match hides the views; the first matching part is
        // shown, and the loop stops there.
        if (timeline.contains("Error Valves")) {
            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Error Valves")) {
                    holder.img_warning_icon.setVisibility(View.VISIBLE);
                    holder.text_error_valves.setVisibility(View.VISIBLE);
                    holder.text_error_valves.setText(split_message[i]);
                    break;
                } else {
                    holder.img_warning_icon.setVisibility(View.GONE);
                    holder.text_error_valves.setVisibility(View.GONE);
                }
            }
        } else {
            holder.img_warning_icon.setVisibility(View.GONE);
            holder.text_error_valves.setVisibility(View.GONE);
        }

        // The warning icon is shared by the error, Not-ON and Not-OFF checks, and each check sets
        // it again, so the last of them decides whether it is visible.
        if (timeline.contains("Not-ON Valves")) {
            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Not-ON Valves")) {
                    holder.img_warning_icon.setVisibility(View.VISIBLE);
                    holder.text_not_on.setVisibility(View.VISIBLE);
                    holder.text_not_on.setText(split_message[i]);
                    break;
                } else {
                    holder.img_warning_icon.setVisibility(View.GONE);
                    holder.text_not_on.setVisibility(View.GONE);
                }
            }
        } else {
            holder.img_warning_icon.setVisibility(View.GONE);
            holder.text_not_on.setVisibility(View.GONE);
        }

        if (timeline.contains("Not-OFF Valves")) {
            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Not-OFF Valves")) {
                    holder.img_warning_icon.setVisibility(View.VISIBLE);
                    holder.text_not_off.setVisibility(View.VISIBLE);
                    holder.text_not_off.setText(split_message[i]);
                    break;
                } else {
                    holder.img_warning_icon.setVisibility(View.GONE);
                    holder.text_not_off.setVisibility(View.GONE);
                }
            }
        } else {
            holder.img_warning_icon.setVisibility(View.GONE);
            holder.text_not_off.setVisibility(View.GONE);
        }

        boolean set_flow = false;

        if (timeline.contains("Set Time")) {
            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Set Time")) {
                    holder.text_set_duration.setVisibility(View.VISIBLE);
                    // A Set Time part without ":" is treated as a flow amount. For example, "Set
                    // Time-50\n" shows "Set Flow -", and "50" goes into the run-duration view.
                    // set_flow then keeps the Run Time check from overwriting it.
                    if (!split_message[i].contains(":")) {
                        String[] flow = split_message[i].split("-");
                        holder.text_set_duration.setText("Set Flow -");
                        holder.text_run_duration.setVisibility(View.VISIBLE);
                        holder.text_run_duration.setText(flow[1].replace("\n", ""));
                        set_flow = true;
                    } else
                        holder.text_set_duration.setText(split_message[i]);

                    break;
                } else
                    holder.text_set_duration.setVisibility(View.GONE);
            }
        } else
            holder.text_set_duration.setVisibility(View.GONE);

        // When Set Time held a flow value, the run-duration view keeps that value and is not
        // hidden.
        if (timeline.contains("Run Time")) {
            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Run Time")) {
                    if (!set_flow) {
                        holder.text_run_duration.setVisibility(View.VISIBLE);
                        holder.text_run_duration.setText(split_message[i]);
                    }
                    break;
                }
            }
        } else if (!set_flow)
            holder.text_run_duration.setVisibility(View.GONE);

        if (timeline.contains("Flow Start")) {

            // The "0-0" defaults let a difference be computed after only one of start or end has
            // been read. Flow End parts are skipped when the group name contains "OFFTimer". The
            // loop stops at the first matching part whose numbers parse, so the value shown uses
            // only the parts read up to that point.
            String[] start_num = {"0-0"}, end_num = {"0-0"};

            for (int i = 2; i < split_message.length; i++) {
                if (split_message[i].contains("Flow Start") || (split_message[i].contains("Flow End") && !split_message[1].contains("OFFTimer"))) {
                    if (split_message[i].contains("Flow Start"))
                        start_num = split_message[i].split("-");

                    if (split_message[i].contains("Flow End"))
                        end_num = split_message[i].split("-");

                    try {
                        int _end = Integer.parseInt(end_num[1].trim());
                        int _start = Integer.parseInt(start_num[1].trim());
                        String _diff = _end - _start + "";

                        holder.rel_flow.setVisibility(View.VISIBLE);
                        holder.text_flow_start.setVisibility(View.VISIBLE);
                        holder.text_flow_end.setVisibility(View.VISIBLE);

                        holder.text_flow_start.setText("Run Flow - ");

                        // A negative difference is shown as 0; for example, 80 - 100 = -20 gives "
                        // 0".
                        if (_diff.contains("-"))
                            holder.text_flow_end.setText(" " + "0");
                        else
                            holder.text_flow_end.setText(" " + _diff);

                        break;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.rel_flow.setVisibility(View.GONE);
                }
            }
        } else {
            holder.rel_flow.setVisibility(View.GONE);
            holder.text_flow_start.setVisibility(View.GONE);
            holder.text_flow_end.setVisibility(View.GONE);
        }

        // Tints the icons on every bind: the primary color for the four row icons and red for the
        // warning icon.
        holder.img_mode_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        holder.img_group_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        holder.img_time_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        holder.img_flow_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        holder.img_warning_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.red), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (dataList != null ? dataList.size() : 0);
    }

}
