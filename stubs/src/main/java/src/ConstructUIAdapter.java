// Stand-in for the Construct simulation UI's adapter interface (sibling program, not served):
// the calls Ora's adapter answers.
package src;

import java.util.TreeMap;
import java.util.Vector;

public interface ConstructUIAdapter {
    String get_adapter_id();

    Vector<String> get_nodeset_list();

    Vector<String> get_network_list();

    void send_network_csv(String csv_filename);

    Vector<TreeMap<String, String>> get_ns_data_by_name(String ns_name);

    TreeMap<String, TreeMap<String, String>> get_net_data_by_name(String net_name);
}
