/*
 * A full-screen dialog with a kefu action, a give-up action and a cancel action. initView inflates
 * the layout, finds the views, shows or hides the kefu view from showKefu and wires the clicks.
 * The kefu and give-up taps call the caller's listener if one was set, then dismiss. Cancel and
 * taps on the parent layout only dismiss. Listeners are read at click time, so a setter call
 * affects any later tap.
 */
package com.ixdemex.shangtaojin.mine.mytask;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.view.dialog.FullScreenDialog;

public class AppealHelpDialog extends FullScreenDialog {
  private View.OnClickListener kefuListener;
  private View.OnClickListener giveUpListener;

  private TextView kefuTv;
  private TextView giveUpTv;
  private TextView cancelTv;
  private View parentLayout;
  /**
   * Read only inside initView, so it decides the kefu view's visibility when the views are built.
   */
  private boolean showKefu=true;

  public AppealHelpDialog(Context context) {
    super(context);
  }


  @Override
  protected void initView() {
    setContentView(R.layout.appeal_help_dialog);
    kefuTv=findViewById(R.id.kefu_tv);
    giveUpTv=findViewById(R.id.give_up_tv);
    cancelTv=findViewById(R.id.cancel_tv);
    parentLayout=findViewById(R.id.parent_layout);
    kefuTv.setVisibility(showKefu?View.VISIBLE:View.GONE);

  parentLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismiss();
    }
  });

    kefuTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(kefuListener!=null){
          kefuListener.onClick(v);
        }
        dismiss();
      }
    });
    giveUpTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(giveUpListener!=null){
          giveUpListener.onClick(v);
        }
        dismiss();
      }
    });

    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }
  public void setGiveUpListener(View.OnClickListener giveUpListener) {
    this.giveUpListener = giveUpListener;
  }

  public void setKefuListener(View.OnClickListener kefuListener) {
    this.kefuListener = kefuListener;
  }


}
