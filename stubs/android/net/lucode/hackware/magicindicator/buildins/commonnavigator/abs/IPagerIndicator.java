// Stand-in for MagicIndicator's IPagerIndicator: told which title it sits under and how far it has moved on.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(List<View> titles, int position, float offset);
}
