/*
 * Lists price types, each with a checkbox, and a touch on a row picks the price type shown by
 * default. Two records of the choice are kept. The boolean array checkBoxState, seeded from each
 * type's default display flag, decides which boxes appear ticked. The flag itself, "1" or "0", is
 * rewritten on the price types at every touch. After a touch the list is redrawn, and the fragment
 * gets the whole list and the id of the touched type.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

public class ElevationPlanChangePriceTypeAdapter extends BaseAdapter {
    private Context context;
    private List<NewProjectPriceTypePO> priceTypeList;
    private ElevationPlanFragment fragment;
    // Handle checkbox state
    private boolean[] checkBoxState;
    
    public ElevationPlanChangePriceTypeAdapter(Context context, ElevationPlanFragment fragment, List<NewProjectPriceTypePO> priceTypeList) {
        this.context = context;
        this.priceTypeList = priceTypeList;
        this.fragment = fragment;
        // Example: flags "1", "0", "1" seed true, false, true. getDefaultDisplayInd must not
        // return null, because equals is called on it.
        checkBoxState = new boolean[priceTypeList.size()];
        for (int i = 0; i < priceTypeList.size(); i ++){
            if (priceTypeList.get(i).getDefaultDisplayInd().equals("1")){
                checkBoxState[i] = true;
            }
        }
    }

    @Override
    public int getCount() {
        return priceTypeList.size();
    }

    @Override
    public Object getItem(int position){
        return priceTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView,            
            final ViewGroup parent) {
        
        ViewHolder viewholder;
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.elevation_plan_change_price_type_row, parent, false);
            
            viewholder = new ViewHolder();
            viewholder.priceTypeTV = (TextView)convertView.findViewById(R.id.textView_priceType);
            viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
            // The box does not respond to clicks itself. Its state changes only through the row's
            // touch listener and the bind below.
            viewholder.checkBox.setClickable(false);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        // holder is a final copy of this row's ViewHolder, so the listener below can capture it.
        final ViewHolder holder = viewholder;
        convertView.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                
                // The box is toggled and the new state is stored for this position only. Entries
                // for other positions keep their values.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                checkBoxState[position] = holder.checkBox.isChecked();
                String priceTypeId = null;
                // Every price type is rewritten: the touched one gets "1" and gives its id, and
                // all others get "0". For example, touching position 1 of three sets the flags to
                // 0, 1, 0.
                for (int i = 0; i < priceTypeList.size(); i ++){
                	if(i == position){
                		priceTypeList.get(i).setDefaultDisplayInd("1");
                		priceTypeId = priceTypeList.get(i).getId();
                	}
                    else
                        priceTypeList.get(i).setDefaultDisplayInd("0");
                    
                }
                
                notifyDataSetChanged();
                // The redraw comes first. The fragment then gets the list with its new flags and
                // the touched id, which is set because position lies within the list.
                fragment.refreshChangePriceList(priceTypeList, priceTypeId);
            }
        });
        // Each bind restores the stored state, so a reused row does not keep another row's tick.
        viewholder.checkBox.setChecked(checkBoxState[position]);
        viewholder.priceTypeTV.setText(priceTypeList.get(position).getPriceType());
        
        return convertView;
    }

    /**
     * Returns the live array rather than a copy. The setter stores the array it is given, which
     * needs one entry per price type.
     */
    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    public void setCheckBoxState(boolean[] checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    private static class ViewHolder {
        private CheckBox checkBox;
        private TextView priceTypeTV;
    }
}
