/*
 * Shows appointments pending follow-up in the same row layout as the pending-appointments list,
 * but with the appointment's start date in the date field. It keeps no ViewHolder, so each bind
 * looks every TextView up again on the reused row. It then fills name, contact, type and status,
 * and shows the client's first remark in its own colour. Last, it passes the position and row to
 * the inherited handleElements.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.fragment.ClientManagementFragment;

public class ClientManagementPendingFollowUpAdapter extends ClientManagementApptsBaseAdapter {
    private List<NewProjectAppointmentPO> appts;
    private Context context;
    private ClientManagementFragment fragment;

    public ClientManagementPendingFollowUpAdapter(List<NewProjectAppointmentPO> appts, Context ctx, ClientManagementFragment fragment) {
        super(appts,ctx,fragment);
        this.appts = appts;
        this.context = ctx;
        this.fragment = fragment;
    }
    @Override
    public int getCount() {
        return appts.size();
    }

    @Override
    public Object getItem(int position) {
        return appts.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }
    @Override
    public View getView(int position, View convertView,
            final ViewGroup parent) {
        // Only a missing row is inflated. A reused row keeps its views, and the lookups below find
        // them again by id.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate(R.layout.client_management_pa_row, parent, false);
        }
        NewProjectAppointmentPO po = appts.get(position);
        TextView agentNameTV = (TextView) convertView.findViewById(R.id.textView_name);
        // This field holds the client's name. With a null client, name, mobile and email all show
        // as empty text.
        agentNameTV.setText(po.getClient() != null ? po.getClient().getName() : "");
        TextView apptDateTV = (TextView) convertView.findViewById(R.id.textView_apptDate);
        apptDateTV.setText(po.getDateStart());
        TextView apptTypeTV = (TextView) convertView.findViewById(R.id.textView_apptType);
        apptTypeTV.setText(po.getTypeName());
        TextView mobileTV = (TextView) convertView.findViewById(R.id.textView_mobile);
        mobileTV.setText(po.getClient() != null ? po.getClient().getMobile() : "");
        TextView emailTV = (TextView) convertView.findViewById(R.id.textView_email);
        emailTV.setText(po.getClient() != null ? po.getClient().getEmail() : "");
        // remarkTV shows the client's first remark, or nothing, so a recycled row keeps no other remark.
        TextView remarkTV = (TextView) convertView.findViewById(R.id.textView_remark);
        remarkTV.setText("");
        TextView statusTV = (TextView) convertView.findViewById(R.id.textView_status);
        statusTV.setText(po.getStatusName());
        if(po.getClient()!=null){
            List<NewProjectRemarksPO> remarksList = po.getClient().getRemarks();
            if(remarksList!=null && !remarksList.isEmpty()){
                // Index 0 is the remark shown, so with remarks [A, B] the row displays A.
                NewProjectRemarksPO lastRemarkPO = remarksList.get(0);
                remarkTV.setText(lastRemarkPO.getRemark());
                // A hash is added in front of the stored colour before parsing. Color.parseColor
                // throws IllegalArgumentException when the result is not a valid colour string.
                remarkTV.setTextColor(Color.parseColor("#"+lastRemarkPO.getColor()));
            } else {
                remarkTV.setText("");
            }
        }
        // The inherited handleElements is called only after all fields are written.
        handleElements(position, convertView);
        return convertView;
    }
}
