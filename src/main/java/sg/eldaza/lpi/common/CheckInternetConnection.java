/*
 * Tracks network availability in static state shared by all callers. checkConnectionStatus reads
 * the active network once, stores the result in CONN_STATUS, remembers a TextView and registers
 * one shared receiver for connectivity broadcasts on the given activity. On each broadcast the
 * receiver rechecks the network, hides the view when connected and shows it otherwise.
 * unRegisterBroadCastReceiver must get the same activity so it can unregister the receiver and
 * drop the stored view and context.
 */
package sg.eldaza.lpi.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class CheckInternetConnection {

	public CheckInternetConnection() {
		
	}
	

    private static NetworkInfo activeNetwork;
    private static TextView net_state;
    private static Context cont;
    private ConnectivityManager cm;
    /**
     * The first check counts any connected or connecting network, while later broadcasts count
     * only wifi or mobile networks.
     */
    public static boolean CONN_STATUS=false;
    
    
    /**
     * A single static instance; each activity that registers it must also unregister it.
     */
    public static BroadcastReceiver WifiStateChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i("netstate","receive state...");
			
			// hide the offline notice when connected, show it otherwise
			if(hasNetworkConnection(context)){
				// The view may be null after unregistering, so it is only touched when set.
				if(net_state!=null)
					net_state.setVisibility(View.GONE);
				CONN_STATUS=true;
    		}else{
    			if(net_state!=null)
    				net_state.setVisibility(View.VISIBLE);
				CONN_STATUS=false;
    		}
			
		}
    	
    };
    
    public static boolean checkConnectionStatus(Context ctx, TextView txtV,Activity act){
    	
    	cont=ctx;
    	ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	activeNetwork = connMgr.getActiveNetworkInfo();
    	net_state=txtV;
    	
    	
    		CONN_STATUS = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    	
     	// The receiver is registered on each call, so every call needs a matching unregister.
     	act.registerReceiver(WifiStateChangeReceiver ,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	return CONN_STATUS;
    }
    
   public static void unRegisterBroadCastReceiver(Activity act){
	   act.unregisterReceiver(WifiStateChangeReceiver ); 
	   // Dropping the static references stops the view and context from being held after the
	   // activity is gone.
	   net_state=null;
	   cont=null;
   }
    
    
    private static boolean hasNetworkConnection(Context ctx) {
        ConnectivityManager connectivityManger = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManger.getActiveNetworkInfo();
        
        // Other network types, such as ethernet, count as no connection here.
        return activeNetworkInfo != null &&  (activeNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE);
    }
    
    // 1 for wifi, 0 for anything else
    public static int networkConnectionType(Context ctx){
    	ConnectivityManager connectivityManger = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManger.getActiveNetworkInfo();
        
        if(activeNetworkInfo==null)
        	return 0;
        	else if(activeNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI)
        	return 1;
        	else if(activeNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
        	return 0;
        	else
        		return 0;
    	
    	
    }

}
