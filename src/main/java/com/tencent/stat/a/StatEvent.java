package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.j;
import com.tencent.stat.common.m_2;
import com.tencent.stat.l;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor snapshots key, user, version and channel at creation time. Later config changes
 * do not affect events already created.
 */
public abstract class StatEvent
{
  private static volatile boolean initialized = false;
  protected String appKey = null;
  protected String appVersion = null;
  protected String customUserId = null;
  protected String installChannel = null;
  protected int index;
  protected Context context;
  protected int sessionIndex;
  protected long timestamp;
  protected m_2 userInfo = null;

  StatEvent(Context paramContext, int paramInt)
  {
    this.context = paramContext;
    // Stored in seconds, not milliseconds: 12345678 ms becomes 12345.
    this.timestamp = (System.currentTimeMillis() / 1000L);
    this.sessionIndex = paramInt;
    this.appKey = StatConfig.getAppKey(paramContext);
    this.customUserId = StatConfig.getCustomUserId(paramContext);
    this.userInfo = l.a(paramContext).b(paramContext);
    this.index = j.w(paramContext);
    this.appVersion = j.n(paramContext);
    this.installChannel = StatConfig.getInstallChannel(paramContext);
  }

  public abstract boolean encode(JSONObject paramJSONObject)
          throws JSONException;

  public abstract f getEventType();

  public Context getContext()
  {
    return this.context;
  }

  /**
   * Returns encode's result. Any throwable, including one from encode, yields false and leaves the
   * object partly filled.
   */
  public boolean putCommonFields(JSONObject paramJSONObject)
  {
    boolean bool = false;
    try
    {
      j.a(paramJSONObject, "ky", this.appKey);
      paramJSONObject.put("et", getEventType().a());
      // Without user info, the "ui", "mc" and "ut" fields are omitted.
      if (this.userInfo != null)
      {
        paramJSONObject.put("ui", this.userInfo.a());
        j.a(paramJSONObject, "mc", this.userInfo.b());
        paramJSONObject.put("ut", this.userInfo.c());
      }
      j.a(paramJSONObject, "cui", this.customUserId);
      // SESSION_ENV events never carry "av" or "ch".
      if (getEventType() != f.SESSION_ENV)
      {
        j.a(paramJSONObject, "av", this.appVersion);
        j.a(paramJSONObject, "ch", this.installChannel);
      }
      paramJSONObject.put("idx", this.index);
      paramJSONObject.put("si", this.sessionIndex);
      paramJSONObject.put("ts", this.timestamp);
      bool = encode(paramJSONObject);
      return bool;
    }
    catch (Throwable localThrowable)
    {
    }
    return bool;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  /**
   * The result of putCommonFields is ignored, so a failed encode still yields partial JSON. ""
   * comes back only if building the string throws.
   */
  public String toJsonString()
  {
    JSONObject localJSONObject;
    try {
      localJSONObject = new JSONObject();
      putCommonFields(localJSONObject);
      return localJSONObject.toString();
    } catch (Throwable localThrowable) {
    }
    return "";
  }
}
