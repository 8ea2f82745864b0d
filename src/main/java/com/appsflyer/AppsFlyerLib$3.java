package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3
  implements u2c9.u2ca
{
  private AppsFlyerLib ˏ;
  private Map ˊ;
  private WeakReference ॱ;
  
  AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map map, WeakReference contextRef)
  {
    this.ˏ = appsFlyerLib;
    this.ˊ = map;
    this.ॱ = contextRef;
  }
  
  @Override
  public final void ˎ(Map<String, String> map)
  {
    // Received entries are merged into the stored map, and existing keys are overwritten.
    for (String key : map.keySet())
    {
      this.ˊ.put(key, map.get(key));
    }
    ॱ(this.ˊ);
    AppsFlyerLib.access$4200(this.ˊ);
  }
  
  @Override
  public final void ˎ(String error)
  {
    // On failure, data is persisted only when a listener is set.
    if (AppsFlyerLib.ˏॱ != null)
    {
      ॱ(this.ˊ);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }
  
  /**
   * The result is written only while the weakly held context is still alive. It is stored as JSON
   * under "deeplinkAttribution".
   */
  private void ॱ(Map<String, String> map)
  {
    if (this.ॱ.get() != null)
    {
      String str = new JSONObject(map).toString();
      AppsFlyerLib.ˋ((Context)this.ॱ.get(), "deeplinkAttribution", str);
    }
  }
}
