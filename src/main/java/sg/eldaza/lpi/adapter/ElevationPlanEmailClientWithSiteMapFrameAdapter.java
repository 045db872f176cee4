/*
 * Presents project clients as searchable rows of name and contact, and gives the touched client to
 * SiteMapFragment.emailClientFloorPlan. The list handed in is displayed directly, and
 * originalClients keeps a separate copy of its entries as the source for every search. getFilter
 * selects clients whose name, mobile or email holds the query, working on Android's filter thread,
 * and publishResults rewrites the displayed list and refreshes the view. Calling setClients
 * replaces both lists' contents but does not itself notify the list view.
 */
package sg.eldaza.lpi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.fragment.SiteMapFragment;

public class ElevationPlanEmailClientWithSiteMapFrameAdapter extends BaseAdapter implements Filterable{

	private Context context;
	private List<NewProjectClientPO> clients;
	/**
	 * Complete set of clients that each search scans, so clearing a query restores clients a
	 * narrower search had removed from display.
	 */
	private List<NewProjectClientPO> originalClients;
	private SiteMapFragment fragment;

	public ElevationPlanEmailClientWithSiteMapFrameAdapter(Context context, List<NewProjectClientPO> clients, SiteMapFragment fragment) {
		this.clients = clients;
		this.context = context;
		this.fragment = fragment;
		
		this.originalClients = new ArrayList<NewProjectClientPO>();
		originalClients.addAll(clients);
	}

	public List<NewProjectClientPO> getClients() {
		return clients;
	}

	public void setClients(List<NewProjectClientPO> clients) {
		this.clients = clients;
		originalClients.clear();
		originalClients.addAll(clients);
	}

	@Override
	public int getCount() {
		return clients.size();
	}

	@Override
	public Object getItem(int position) {
		return clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.elevation_plan_email_client_row, parent, false);
		}

		final NewProjectClientPO clientPO = (NewProjectClientPO)this.clients.get(position);

		TextView nameTV = (TextView) convertView.findViewById(R.id.textView_name);
		TextView contactTV = (TextView) convertView.findViewById(R.id.textView_contact);
		
		nameTV.setText(clientPO.getName());
		
		// Shows the mobile and, when there is also an email, " /", a line break and the email;
		// with an empty or null mobile only the email shows, so mobile 8123 and email x@y give
		// "8123 /" above "x@y".
		String contact = clientPO.getMobile();
		if(StringUtil.isNullOrEmpty(contact))
			contact = clientPO.getEmail();
		else {
			if(!StringUtil.isNullOrEmpty(clientPO.getEmail()))
				contact = contact+" /\n"+clientPO.getEmail();
		}
		contactTV.setText(contact);
		
		convertView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				fragment.emailClientFloorPlan(clientPO);
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter(){

			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults result) {
				// Casting into a local lets the unchecked warning be suppressed for this one
				// statement.
				@SuppressWarnings("unchecked")
				List<NewProjectClientPO> filtered = (List<NewProjectClientPO>) result.values;
				clients.clear();
				clients.addAll(filtered);
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<NewProjectClientPO> filterClients = new ArrayList<NewProjectClientPO>();
				String query = constraint.toString();
				// Each field is lower-cased, nulls counted as "", and checked for the lower-cased
				// query as a substring; "lim" matches the name "Ann Lim", while an empty query
				// keeps every client.
				for(NewProjectClientPO client : originalClients){
					String name = client.getName()==null? "" : client.getName();
					String mobile = client.getMobile()==null? "" : client.getMobile();
					String email = client.getEmail()==null? "" : client.getEmail();
					
					if(name.toLowerCase().indexOf(query.toLowerCase())>-1 ||
							mobile.toLowerCase().indexOf(query.toLowerCase())>-1 ||
							email.toLowerCase().indexOf(query.toLowerCase())>-1) {
						Log.e("in filter", name);
						filterClients.add(client);
					}
				}
				filterResults.values = filterClients;
				filterResults.count = filterClients.size();
				
				// The results carry the matches. publishResults copies them into clients on the UI
				// thread and redraws.
				return filterResults;
			}
		};
		return filter;
	}
}
