/*
 * Callback that merges newly received attribution values into a shared map and stores it as JSON
 * under "deeplinkAttribution" through AppsFlyerLib.ˋ, as long as the context is still reachable.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3
  implements u2c9.u2ca
{
  private AppsFlyerLib appsFlyerLib;
  private Map<String, String> attribution;
  private WeakReference<Context> contextRef;
  
  AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map<String, String> map, WeakReference<Context> contextRef)
  {
    this.appsFlyerLib = appsFlyerLib;
    this.attribution = map;
    this.contextRef = contextRef;
  }
  
  @Override
  public final void ˎ(Map<String, String> map)
  {
    for (String key : map.keySet())
    {
      // A key that is already present is overwritten by the new value.
      this.attribution.put(key, map.get(key));
    }
    saveAttribution(this.attribution);
    AppsFlyerLib.access$4200(this.attribution);
  }
  
  @Override
  public final void ˎ(String error)
  {
    // On failure the map is saved and the error is passed on only when AppsFlyerLib.ˏॱ is set.
    if (AppsFlyerLib.ˏॱ != null)
    {
      saveAttribution(this.attribution);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }
  
  private void saveAttribution(Map<String, String> map)
  {
    // Once the context has been collected, nothing is saved.
    if (this.contextRef.get() != null)
    {
      String str = new JSONObject(map).toString();
      AppsFlyerLib.ˋ(this.contextRef.get(), "deeplinkAttribution", str);
    }
  }
}
