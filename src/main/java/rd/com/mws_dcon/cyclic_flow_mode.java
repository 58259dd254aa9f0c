package rd.com.mws_dcon;

/**
 * The timer groups of the cyclic flow timer (mode 2), edited in cyclic_flow_group_list.
 */
public class cyclic_flow_mode extends cyclic_mode {
    {
        TAG = "cyclic_flow_mode";
        title = "Cyclic flow timer mode";
        mode = 2;
        group_list = cyclic_flow_group_list.class;
    }
}
