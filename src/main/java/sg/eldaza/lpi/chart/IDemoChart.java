package sg.eldaza.lpi.chart;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {
  /**
   * The key name used to pass the name of the chart in an intent.
   */
  String NAME = "name";
  /**
   * The key name used to pass the description of the chart in an intent.
   */
  String DESC = "desc";

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);

  /**
   * Gets the chart name.
   * 
   * @return the chart name
   */
  String getName();

  /**
   * Gets the chart description.
   * 
   * @return the chart description
   */
  String getDesc();
}
