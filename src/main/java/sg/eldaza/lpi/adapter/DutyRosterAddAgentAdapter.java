/*
 * Lists project members who can be added, showing each member's name and a contact line built from
 * mobile and email. Touching a row passes that member to the fragment's addOffDutyAgentPrompt. The
 * member list can be replaced through setMembers, and getCount, getItem and getView read whichever
 * list is current.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.DutyRosterFragment;

public class DutyRosterAddAgentAdapter extends BaseAdapter{
    private List<NewProjectMemberPO> members;
    private Context context;
	private DutyRosterFragment fragment;

    
    public DutyRosterAddAgentAdapter(Context context, List<NewProjectMemberPO> members,
    		final DutyRosterFragment fragment) {
        this.members = members;
        this.context = context;
        this.fragment = fragment;
    }
    
    public List<NewProjectMemberPO> getMembers() {
		return members;
	}

	/**
	 * This only replaces the reference and does not call notifyDataSetChanged, so the rows change
	 * only when the list is next refreshed.
	 */
	public void setMembers(List<NewProjectMemberPO> members) {
		this.members = members;
	}

	public int getCount() {
        return members.size();
    }

    public Object getItem(int position) {
        return members.get(position);
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

	public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.duty_roster_add_agent_row, parent, false);
        }
        
        final NewProjectMemberPO memberPO = members.get(position);
        
        TextView nameTV = (TextView)convertView.findViewById(R.id.textView_name);
        TextView contactTV = (TextView)convertView.findViewById(R.id.textView_contact);
        nameTV.setText(memberPO.getName());
        
        String contact = memberPO.getMobile();
        if (StringUtil.isNullOrEmpty(contact)) {
            contact = memberPO.getEmail();
        } else if (!StringUtil.isNullOrEmpty(memberPO.getEmail())) {
            contact += " /\n"+memberPO.getEmail() ;
        }
        contactTV.setText(contact);
        
        // Each bind puts a new listener on the whole row, so the captured memberPO is always the
        // member the row now shows.
        convertView.setOnTouchListener(new OnTouchEffectInterface() {
            public void doAction(View v) {
            	fragment.addOffDutyAgentPrompt(memberPO);
            }
        });
        
        return convertView;
    }
}
