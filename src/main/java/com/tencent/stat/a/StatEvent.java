/*
 * Base for analytics events. The constructor captures the time, the session index, and app and
 * user details from the given Context, while subclasses supply an event type and their own fields
 * through encode. putCommonFields writes the shared fields into a JSONObject under short keys and
 * then calls encode on the same object, so subclass fields sit beside the common ones.
 * toJsonString builds a fresh object through that path and returns its text.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.j;
import com.tencent.stat.common.m_2;
import com.tencent.stat.l;

import org.json.JSONException;
import org.json.JSONObject;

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

  StatEvent(Context context, int sessionIndex)
  {
    this.context = context;
    // Stored in whole seconds; integer division drops the milliseconds, so 1000123 ms becomes 1000
    // s.
    this.timestamp = (System.currentTimeMillis() / 1000L);
    this.sessionIndex = sessionIndex;
    this.appKey = StatConfig.getAppKey(context);
    this.customUserId = StatConfig.getCustomUserId(context);
    this.userInfo = l.a(context).b(context);
    this.index = j.w(context);
    this.appVersion = j.n(context);
    this.installChannel = StatConfig.getInstallChannel(context);
  }

  public abstract boolean encode(JSONObject json)
          throws JSONException;

  public abstract f getEventType();

  public Context getContext()
  {
    return this.context;
  }

  public boolean putCommonFields(JSONObject json)
  {
    try
    {
      j.a(json, "ky", this.appKey);
      json.put("et", getEventType().a());
      // Without user info, the keys "ui", "mc" and "ut" are left out entirely.
      if (this.userInfo != null)
      {
        json.put("ui", this.userInfo.a());
        j.a(json, "mc", this.userInfo.b());
        json.put("ut", this.userInfo.c());
      }
      j.a(json, "cui", this.customUserId);
      // Session-environment events omit the "av" and "ch" keys, while every other event type
      // carries them.
      if (getEventType() != f.SESSION_ENV)
      {
        j.a(json, "av", this.appVersion);
        j.a(json, "ch", this.installChannel);
      }
      json.put("idx", this.index);
      json.put("si", this.sessionIndex);
      json.put("ts", this.timestamp);
      // The result is whatever encode reports, and any exception thrown along the way, including
      // JSONException from encode, is caught and turns into false.
      return encode(json);
    }
    catch (Throwable e)
    {
    }
    return false;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public String toJsonString()
  {
    JSONObject json;
    try {
      json = new JSONObject();
      // The boolean result is ignored, so if encoding fails partway, the fields written before the
      // failure are still serialized and returned.
      putCommonFields(json);
      return json.toString();
    } catch (Throwable e) {
    }
    // An empty string is returned only when building or serializing the object throws.
    return "";
  }
}
