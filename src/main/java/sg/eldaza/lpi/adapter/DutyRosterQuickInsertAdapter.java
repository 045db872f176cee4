/*
 * Lists quick-insert positions for one member, and each row reads "Position " plus its label, so
 * label "3" shows "Position 3". Touching a label sends the member and that label to the fragment.
 * With isLoadFromQueue true it goes to shiftToQueueAction, otherwise to arrangeDutyRosterAction.
 * The member and the mode are fixed at construction, so one adapter serves one member in one mode.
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
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.DutyRosterFragment;

public class DutyRosterQuickInsertAdapter extends BaseAdapter {
    private Context context;
    private List<String> labelList;
    private NewProjectMemberPO memberPO;
	private DutyRosterFragment fragment;
	private boolean isLoadFromQueue;
    
    public DutyRosterQuickInsertAdapter(Context ctx, List<String> labelList, NewProjectMemberPO memberPO, DutyRosterFragment fragment, boolean isLoadFromQueue) {
        context = ctx;
        this.labelList = labelList;
        this.memberPO = memberPO;
        this.fragment = fragment;
        this.isLoadFromQueue = isLoadFromQueue;
    }
    
    @Override
    public int getCount() {
        return labelList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for every position, so the label is read from labelList wherever it
        // is needed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate(R.layout.duty_roster_quick_insert_row, parent, false);
        }
        
        // The label text and its listener are set again on every bind, so a reused row takes the
        // label of its new position.
        TextView labelTV = (TextView) convertView.findViewById(R.id.textView_label);
        labelTV.setText("Position "+labelList.get(position));
        // The listener is set on the label TextView rather than the whole row. It captures the
        // final position, so a touch sends this row's own label.
        labelTV.setOnTouchListener(new OnTouchEffectInterface(){
            @Override
            public void doAction(View v) {
            	if(isLoadFromQueue) {
            	  fragment.shiftToQueueAction(memberPO, labelList.get(position));
            	} else {
            		fragment.arrangeDutyRosterAction(memberPO, labelList.get(position));   
            	}
            	
            }
        });
        
        return convertView;
    }
}
