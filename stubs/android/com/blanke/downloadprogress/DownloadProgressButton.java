// Stand-in for DownloadProgressButton: a button filled to its progress whose click depends on its state (listener under short names).
package com.blanke.downloadprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class DownloadProgressButton extends TextView {
    private int state;
    private float progress;
    private a_2 listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setColor(0xFFFFC21F);
        setState(1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (state == 2) {
                    listener.b();
                } else if (state == 3) {
                    listener.c();
                } else if (state == 4) {
                    listener.d();
                } else if (state == 5) {
                    listener.e();
                } else {
                    listener.a();
                }
            }
        });
    }

    public void setState(int state) {
        this.state = state;
        showText();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        showText();
    }

    private void showText() {
        String[] texts = {"等待中", "下载", (int) progress + "%", "继续", "安装", "打开"};
        setText(state >= 0 && state < texts.length ? texts[state] : "");
        invalidate();
    }

    public void setOnDownLoadClickListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 2 || state == 3) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
        super.onDraw(canvas);
    }

    public interface a_2 {
        void a();

        void b();

        void c();

        void d();

        void e();
    }
}
