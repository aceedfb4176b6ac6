/*
 * Contract for one portal kind: it reports its kind string and turns a matched unit into spans on
 * the shared builder.
 */
package selnotia.emoji;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.regex.Matcher;

public interface PortalProcessor {
public boolean checkKind(String kind);
public String getPortalKind();
public boolean processContext(TextView destTxt,final SpannableStringBuilder ssb,Matcher matcher, PortalInfo portal_info,PortalAsynCallback callback);
}
