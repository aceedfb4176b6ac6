package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches messages by their what code, on the looper passed in, to calls on statLbsClient,
 * casting msg.obj to the type each code expects.
 */
class LocationHandler extends Handler
{
  final StatLbsClient statLbsClient;

  public LocationHandler(StatLbsClient statLbsClient, Looper looper)
  {
    super(looper);
    this.statLbsClient = statLbsClient;
  }

  @Override
  public void handleMessage(Message msg)
  {
    StatLbsClient.g.d("LocationHandler>>handleMessage msg:" + msg);
    switch (msg.what)
    {
    case 0:
      StatLbsClearOption statLbsClearOption = (StatLbsClearOption)msg.obj;
      statLbsClient.a(statLbsClearOption);
      break;
    // Here the payload is a JSONObject holding live objects under "user" and "option". get throws
    // when "user" is absent, which is logged, while opt yields null when "option" is absent.
    case 1:
      JSONObject jsonObject = (JSONObject)msg.obj;
      try
      {
        StatUser user = (StatUser)jsonObject.get("user");
        StatLbsRegisterOption statLbsRegisterOption = (StatLbsRegisterOption)jsonObject.opt("option");
        statLbsClient.a(user, statLbsRegisterOption);
      }
      catch (JSONException e)
      {
        StatLbsClient.g.w(e);
      }
      break;
    case 2:
      StatLbsRequestOption statLbsRequestOption = (StatLbsRequestOption)msg.obj;
      statLbsClient.b(statLbsRequestOption);
      break;
    case 3:
      statLbsClient.g();
      break;
    case 4:
      statLbsClient.j();
      break;
    // Codes other than 0 to 4 fall back to the default Handler behavior.
    default:
      super.handleMessage(msg);
      break;
    }
  }
}
