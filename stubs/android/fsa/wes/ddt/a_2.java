// Stand-in for the YouMi SDK's manager (short names): a(ctx).a(appId, secret, test) initialises nothing.
package fsa.wes.ddt;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    public void a(String appId, String appSecret, boolean testMode) {
        Log.i("YouMi", "no YouMi SDK; init " + appId);
    }
}
