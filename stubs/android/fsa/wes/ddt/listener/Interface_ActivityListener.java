// Stand-in for the YouMi SDK's Interface_ActivityListener (the offer wall closing).
package fsa.wes.ddt.listener;

import android.content.Context;

public interface Interface_ActivityListener {
    void onActivityDestroy(Context context);
}
