// Stand-in for Banner 1.x's click listener (short name): told the clicked page and its position.
package com.youth.banner.a;

import android.view.View;

public interface b {
    void a(View view, int position);
}
