/*
 * Shows unit counts passed in through the launching intent, either as a status summary or as a
 * status and price breakdown, and lets the user share a PNG snapshot of the top frame through a
 * chooser. onCreate reads every extra into the fields first, then the presence of "summaryList"
 * picks which populate method fills the shared total views and adds the generated graphs. The
 * export button calls getScreenShot, which writes the image to the cache directory, then shares
 * its CacheFileProvider URI with read permission granted.
 */
package sg.eldaza.lpi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.CacheFileProvider;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.lpi.domain.SummarySummaryPO;
import sg.eldaza.lpi.fragment.SummaryBreakdownHelper;
import sg.eldaza.lpi.fragment.SummarySummaryHelper;

/**
 * Firing of email for user to share summary chart via an image attachment
 *
 */
public class ExportSummaryActivity extends BaseActivity {
	
	/**
	 * Null when the caller sends no "summaryList" extra, which is what selects breakdown mode.
	 */
	private List<SummarySummaryPO> summaryList;
	private List<SummaryBreakdownByStatusPO> availablitySummaryList;
	private List<SummaryBreakdownByPricePO> priceBreakdownList;
	private SummaryBreakdownByPricePO priceTotalPO;
	private SummaryBreakdownByStatusPO availabilityTotalPO;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_summary);
        
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.textView_title)).setText(title);
        
        
        // These casts are unchecked, so callers must put these exact serializable types under
        // these keys or a ClassCastException follows here.
        availabilityTotalPO = (SummaryBreakdownByStatusPO) getIntent().getSerializableExtra("availabilityTotalCount");
        availablitySummaryList =  (ArrayList<SummaryBreakdownByStatusPO>) getIntent().getSerializableExtra("availabilitySummaryList");
        
        priceTotalPO = (SummaryBreakdownByPricePO) getIntent().getSerializableExtra("priceTotalCount");
        priceBreakdownList = (ArrayList<SummaryBreakdownByPricePO>) getIntent().getSerializableExtra("priceBreakdownList");
        
        summaryList = (ArrayList<SummarySummaryPO>) getIntent().getSerializableExtra("summaryList");
        
        // In breakdown mode both total objects must be non-null, since populateBreakdownView
        // dereferences them without checks.
        if(summaryList == null) {
        	populateBreakdownView();
        }
        else {
        	populateSummaryView();
        }
        
        findViewById(R.id.textView_back).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				finish();
			}
        });
        
        findViewById(R.id.textView_exportAsImage).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The file is written synchronously on the UI thread, and it is shared even if
				// writing failed, because getScreenShot returns it either way.
				File bitmapFile = getScreenShot();
				
				Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/png");
                i.putExtra(Intent.EXTRA_SUBJECT, "Summary Chart");
                i.putExtra(Intent.EXTRA_STREAM, CacheFileProvider.getUri(bitmapFile));
                // Without this flag the receiving app could not read the content URI.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                
                startActivity(Intent.createChooser(i, "Send email using"));
			}
        });
    }
    
    private void populateSummaryView() {

        // INVISIBLE rather than GONE, so the hidden price section still takes its layout space.
        findViewById(R.id.linearlayout_priceBreakdownContainer)
        	.setVisibility(View.INVISIBLE);

        // Counts stay as strings because they go straight to generateGraph, and a status with no
        // row keeps "0".
        String reserved = "0";
        String sold = "0";
        String available = "0";

        int total = 0;
    	
    	for(SummarySummaryPO po : summaryList) {
    		
    		// Rows whose count is not an integer are skipped for both the status fields and the
    		// total. Other statuses still add to the total: with A=5, R=2, S=3 and X=1 the fields
    		// show 5, 2 and 3 but the total is 11. If a status repeats, the later count is shown
    		// while both are summed.
    		if(StringUtil.isInteger(po.getCount())) {
    			
    			if ("A".equals(po.getStatus())) {
    				available = po.getCount();
    			} 
    			else if ("R".equals(po.getStatus())) {
    				reserved = po.getCount();
    			} 
    			else if ("S".equals(po.getStatus())) {
    				sold = po.getCount();
    			}
    			
                total += Integer.parseInt(po.getCount());
    		}
    	}
    	
    	((TextView) findViewById(R.id.textView_totalReserved))
    			.setText(String.valueOf(reserved));
    	
    	((TextView) findViewById(R.id.textView_totalSold))
				.setText(String.valueOf(sold));
    	
    	((TextView) findViewById(R.id.textView_totalAvailable))
				.setText(String.valueOf(available));
    	
    	((TextView) findViewById(R.id.textView_totalTotal))
				.setText(String.valueOf(total));
	    	
    	
    	View graphView = SummarySummaryHelper.generateGraph(
    			this, reserved, sold, available);
    	
    	((RelativeLayout) findViewById(R.id.relativeLayout_availabilityGraph)).addView(
    			graphView);
    }
    
    private void populateBreakdownView() {
    	
    	findViewById(R.id.linearlayout_priceBreakdownContainer)
    		.setVisibility(View.VISIBLE);
    	
    	((TextView) findViewById(R.id.textView_totalReserved))
    			.setText(String.valueOf(availabilityTotalPO.getReservedCount()));
    	
    	((TextView) findViewById(R.id.textView_totalSold))
    		.setText(String.valueOf(availabilityTotalPO.getSoldCount()));
    	
    	((TextView) findViewById(R.id.textView_totalAvailable))
    			.setText(String.valueOf(availabilityTotalPO.getAvailableCount()));
    	
    	((TextView) findViewById(R.id.textView_totalTotal))
    			.setText(String.valueOf(availabilityTotalPO.getTotalCount()));
    	
    	
    	((TextView) findViewById(R.id.textView_avgPSF))
		.setText(NumberUtil.formatPriceComma(priceTotalPO.getAvgPSF()));
    	
    	((TextView) findViewById(R.id.textView_lowPrice))
    		.setText(NumberUtil.formatPriceComma(priceTotalPO.getMinPrice()));
    	
    	((TextView) findViewById(R.id.textView_hiPrice))
			.setText(NumberUtil.formatPriceComma(priceTotalPO.getMaxPrice()));
    	
    	
    	// Without a status list the availability bar graph area is hidden, but the price graph
    	// below is always generated, whatever priceBreakdownList holds.
    	if(availablitySummaryList != null) {

	    	View statusGraphView = SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(
	    			this, availablitySummaryList);
	    	
	    	((RelativeLayout) findViewById(R.id.relativeLayout_availabilityGraph)).addView(
	    			statusGraphView);
    	}
    	else {
    		findViewById(R.id.linearlayout_bargraph_export).setVisibility(
    				View.INVISIBLE);
    	}
    	
    	View priceGraphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(
    			this, priceBreakdownList);
    	
    	((RelativeLayout) findViewById(R.id.relativeLayout_priceGraph)).addView(
    			priceGraphView);
	}
    
	// Saves the top frame as a PNG file
	private File getScreenShot() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.framelayout_top);
        Bitmap bitmapImage = ImageUtil.getBitmapFromView(this, frame);
        
		// The image goes to the app's private cache directory, which CacheFileProvider hands to
		// the app the user shares it with.
		File cacheDir = getCacheDir();
		// The result of mkdirs is not checked, so a failure only surfaces when the stream is
		// opened.
		if (!cacheDir.exists())
			cacheDir.mkdirs();

        // The name is fixed, so each export overwrites the previous image.
        File f = new File(cacheDir, "exportSummaryImage.png");
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                // Closing in finally releases the stream even if compress throws, and any error
                // from either lands in the catch below.
                fos.close();
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
		
        return f;
	}
    

    @Override
	void setViews() {
	}
}
