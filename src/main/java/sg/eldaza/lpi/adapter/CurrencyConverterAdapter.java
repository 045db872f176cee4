/*
 * Shows one touchable row per currency, labelled from the currency object. The selection is stored
 * as a flag on the currency objects themselves, and the row whose flag is set gets a thick white
 * border. A touch clears the flag on every currency, sets it on the touched one, redraws the list
 * and asks the fragment to load that currency's rate.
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
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

public class CurrencyConverterAdapter extends BaseAdapter {
    private Context context;
    private ElevationPlanFragment fragment;
    private List<CurrencyConverter> currencyList;
    
    public CurrencyConverterAdapter(Context context, ElevationPlanFragment fragment, List<CurrencyConverter> currencyList){
        this.context = context;
        this.fragment = fragment;
        this.currencyList = currencyList;
    }
    
    @Override
    public int getCount() {
        return currencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return currencyList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView,
            final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.elevation_plan_currency_converter_row, parent, false);
        }
        
        final CurrencyConverter currencyConverter = currencyList.get(position);
        
        TextView label = (TextView) convertView.findViewById(R.id.textView_currencyType);
        label.setText(currencyConverter.getLabel());
        
        // Both branches set the background, so a reused row never keeps the border of the currency
        // it showed before.
        if(currencyConverter.isSelectedCurrency()){
            convertView.findViewById(R.id.linearlayout_currencyContainer).setBackgroundResource(R.drawable.white_thick_border_transparent_content);
        }else{
            convertView.findViewById(R.id.linearlayout_currencyContainer).setBackgroundResource(R.color.transparent);
        }
        
        // Each bind attaches a new listener in place of the old one, so the captured
        // currencyConverter is always the currency this row now shows.
        convertView.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                // All flags are cleared before the touched one is set, so after a touch only that
                // currency is selected.
                for (CurrencyConverter converter : currencyList) {
                    converter.setSelectedCurrency(false);
                }
                currencyConverter.setSelectedCurrency(true);
                // The redraw happens before the rate load, so the border moves to the touched row
                // at once.
                CurrencyConverterAdapter.this.notifyDataSetChanged();
                
                fragment.loadCurrencyRate(currencyConverter);
            }
        });
        return convertView;
    }
}
