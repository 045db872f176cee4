/*
 * Lists project clients as touchable rows, and filters them by a text keyword. Touching a row
 * starts an email to that client through ProjectDetailsFragment.emailClient. getView shows the
 * name and a contact line built from mobile and email. getFilter searches originalClients, a copy
 * made in the constructor and in setClients, for a case-insensitive substring in name, mobile or
 * email. publishResults then writes the matches into clients, the list that getCount and getView
 * read, which is the caller's own list object.
 */
package sg.eldaza.lpi.adapter;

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
import sg.eldaza.lpi.fragment.ProjectDetailsFragment;

public class NPMProjDetailEmailClientAdapter extends BaseAdapter implements Filterable{

	private List<NewProjectClientPO> clients;
	/**
	 * Unfiltered copy that each filter pass searches, so clearing the keyword brings back every
	 * client.
	 */
	private List<NewProjectClientPO> originalClients;
	private Context context;
	private ProjectDetailsFragment fragment;

	public NPMProjDetailEmailClientAdapter(Context context,
			List<NewProjectClientPO> clients, ProjectDetailsFragment fragment) {

		this.clients = clients;
		this.context = context;
		this.fragment = fragment;
		this.originalClients = new ArrayList<NewProjectClientPO>();

		this.originalClients.addAll(clients);
	}

	@Override
	public int getCount() {
		return this.clients.size();
	}

	@Override
	public Object getItem(int position) {
		return this.clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		// No ViewHolder is kept, so both TextViews are looked up with findViewById on every bind,
		// whether the row is new or recycled.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.projdetail_send_email_row,
					parent, false);

		} else {
			rowView = convertView;
		}
		
		final NewProjectClientPO clientPO = clients.get(position);

		TextView nameTV = (TextView) rowView.findViewById(R.id.npm_txtview_name);
		TextView contactTV = (TextView) rowView
				.findViewById(R.id.npm_txtview_contact);

		nameTV.setText(clientPO.getName());
		String contact;
		// With no mobile only the email is shown. Otherwise the mobile and email are joined by
		// "/", giving text such as "mobile/email".
		if (StringUtil.isNullOrEmpty(clientPO.getMobile())) {
			contact = clientPO.getEmail();
		} else {
			contact = clientPO.getMobile() + "/" + clientPO.getEmail();
		}

		contactTV.setText(contact);

		// A new listener is made on each bind and captures this row's client, so a recycled row
		// emails the client it currently shows.
		rowView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {

				fragment.emailClient(clientPO);
			}
		});

		return rowView;
	}
	
	/**
	 * Replaces the shown list and re-copies the filter snapshot. Refreshing the view is left to
	 * the caller.
	 */
	public void setClients(List<NewProjectClientPO> clients){
		this.clients = clients;
		
		this.originalClients.clear();
		this.originalClients.addAll(clients);
	}

	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {
			
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				
				// A null values field keeps the current rows. notifyDataSetChanged runs either
				// way.
				if (results.values != null) {
					clients.clear();
					clients.addAll((List<NewProjectClientPO>) results.values);
				}
				notifyDataSetChanged();
				
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults results = new FilterResults();
				
				List<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();
				
				String searchKeyword = constraint.toString();
				
					for (NewProjectClientPO client : originalClients) {

						// Null fields become empty strings, so a client missing one field can
						// still match on the others.
						String name = client.getName();
						if(name == null) name="";
						String mobile = client.getMobile();
						if(mobile == null) mobile="";
						String email = client.getEmail();
						if(email == null) email="";

						// An empty keyword matches every client, since indexOf of "" is 0. Keyword
						// "EXAMPLE" keeps a client whose email ends in "@example.com".
						if (name.toLowerCase().indexOf(
								searchKeyword.toLowerCase()) > -1
								|| mobile.toLowerCase().indexOf(
										searchKeyword.toLowerCase()) > -1
								|| email.toLowerCase().indexOf(
										searchKeyword.toLowerCase()) > -1) {
							Log.e("in filter", name);
							resultClients.add(client);

						} 					
					
				}
				
				// The matches are returned in the results. publishResults copies them into
				// `clients` on the UI thread and refreshes.
				results.values = resultClients;
				results.count = resultClients.size();
				
				return results;
			}
		};
		
		return filter;
	}

}
