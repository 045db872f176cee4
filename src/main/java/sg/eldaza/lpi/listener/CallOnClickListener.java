/*
 * Starts a phone call when a view is clicked. A listener built with a listing first records the
 * call through TrackListingCalledAsyncTask, then dials the seller's contact number. A listener
 * built with a plain number dials that number directly.
 */
package sg.eldaza.lpi.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import sg.eldaza.lpi.domain.HomeListingPO;
import sg.eldaza.lpi.tasks.TrackListingCalledAsyncTask;

public class CallOnClickListener implements View.OnClickListener {

  private Context context;
  private HomeListingPO listingPO;
  private String number;

  public CallOnClickListener(Context context, HomeListingPO listingPO) {
    this.listingPO = listingPO;
    this.context = context;
  }

  public CallOnClickListener(Context context, String number) {
    this.number = number;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    Intent i = new Intent(Intent.ACTION_CALL);

    // listingPO is null only when the number constructor was used.
    if (listingPO != null) {
      // Only the exact text "Yes" counts, so "yes" gives false. The flags are passed to the task
      // as the strings "true" or "false".
      boolean isExclusive = "Yes".equals(listingPO.getExclusive());
      boolean hasAlms = "Yes".equals(listingPO.getAlmsUniqueListing())
          || "Yes".equals(listingPO.getAlmsListing());

      // The tracking task runs asynchronously, so dialing does not wait for it.
      new TrackListingCalledAsyncTask(context).execute(listingPO.getId(),
          String.valueOf(isExclusive), String.valueOf(hasAlms));

      i.setData(Uri.parse("tel:" + listingPO.getSellerContact()));
    } else {
      i.setData(Uri.parse("tel:" + number));
    }

    // ACTION_CALL dials at once, and Android requires the CALL_PHONE permission for it.
    context.startActivity(i);

  }
}
