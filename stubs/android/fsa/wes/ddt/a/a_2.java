// Stand-in for the YouMi SDK's offers manager (short names): keeps the user id, opens no offer wall.
package fsa.wes.ddt.a;

import android.content.Context;
import android.util.Log;

import fsa.wes.ddt.listener.Interface_ActivityListener;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private String userId;

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    public void a(boolean serverCallback) {
    }

    public void a(String customUserId) {
        userId = customUserId;
    }

    public void a(Interface_ActivityListener listener) {
        Log.i("YouMi", "no YouMi offer wall for user " + userId);
    }

    public void a() {
    }
}
