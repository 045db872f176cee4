/*
 * Lists unattended clients with name, mobile and email, and filters them by a case-insensitive
 * keyword. Two lists are kept: clients is the caller's list, which rows read and filtering
 * overwrites, while originalClientsList is a private copy of the full set that every filter pass
 * searches. setClients replaces both, and the serve label on a row hands that row's client to
 * StatusViewFragment.addNewClient.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.fragment.StatusViewFragment;

/**
 * The Status View Unattended Client listview adapter
 *
 *
 */
public class StatusViewUnattendedClientAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private StatusViewFragment fragment;
    private List<NewProjectClientPO> clients;
    /**
     * Snapshot of the unfiltered clients; without it a second search would only see the first
     * search's results.
     */
    private List<NewProjectClientPO> originalClientsList;

    /**
     * Create a status view unattended client adapter
     *
     *
     * @param context
     * @param fragment
     * @param clients
     */
    public StatusViewUnattendedClientAdapter(Context context, StatusViewFragment fragment, List<NewProjectClientPO> clients) {
        this.clients = clients;
        this.fragment = fragment;
        this.context = context;
        originalClientsList = new ArrayList<NewProjectClientPO>();
        originalClientsList.addAll(clients);
    }

    /**
     * Get the clients
     *
     *
     * @return
     */
    public List<NewProjectClientPO> getClients() {
        return this.clients;
    }

    /**
     * Set the clients
     *
     *
     * @param clients
     */
    public void setClients(List<NewProjectClientPO> clients) {
        this.clients = clients;
        originalClientsList.clear();
        originalClientsList.addAll(clients);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return clients.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.status_view_unattended_client_row, parent, false);
        }
        final NewProjectClientPO clientPO = clients.get(position);
        TextView nameTV = (TextView) convertView.findViewById(R.id.textView_name);
        TextView mobileTV = (TextView) convertView.findViewById(R.id.textView_mobile);
        TextView emailTV = (TextView) convertView.findViewById(R.id.textView_email);
        TextView serveTV = (TextView) convertView.findViewById(R.id.textView_serve);

        nameTV.setText(clientPO.getName());
        mobileTV.setText(clientPO.getMobile());
        emailTV.setText(clientPO.getEmail());

        // The listener is set again on each bind so a recycled row always acts on the client it
        // now shows.
        serveTV.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View view) {
                fragment.addNewClient(clientPO);
            }
        });

        return convertView;
    }

    /**
     * A new Filter is built on each call, and its passes read and write this adapter's lists.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();

                String searchKeyword = constraint.toString();

                for(NewProjectClientPO client : originalClientsList) {
                    String name = client.getName() == null ? "" : client.getName();
                    String mobile = client.getMobile() == null ? "" : client.getMobile();
                    String email = client.getEmail() == null ? "" : client.getEmail();

                    // A case-insensitive substring match on name, mobile or email, with null fields
                    // treated as empty. Lowercasing uses the default locale.
                    if (name.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1 ||
                            mobile.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1 ||
                            email.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
                        resultClients.add(client);
                    }
                }
                // The matches are returned and swapped into clients by publishResults, on the UI
                // thread, where the list view reads clients.
                results.values = resultClients;
                results.count = resultClients.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                clients.clear();
                clients.addAll((List<NewProjectClientPO>) results.values);
                notifyDataSetChanged(); // notifies the data with new filtered values
            }

        };
        return filter;
    }
}
