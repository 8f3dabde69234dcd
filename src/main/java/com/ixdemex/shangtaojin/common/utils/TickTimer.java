package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls a listener on the UI thread about once a second, from one background thread. It runs until
 * stopped or until the activity is null or finishing.
 */
public class TickTimer{
    private volatile boolean stopped = true;
    private ExecutorService executor;
    private Runnable tickTask;

    /**
     * Does nothing if start was never called. shutdown() does not interrupt the sleep, so the loop
     * only ends when it next checks stopped and its own executor, which a new start does not revive.
     */
    public void stop(){
        try {
            if(executor != null){
                stopped=true;
                executor.shutdown();
                executor = null;
                tickTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or finishing activity with runAtOnce returns before the loop is ever submitted, and
     * the timer still reports not stopped.
     */
    public void start(final Activity activity, boolean runAtOnce, final TickListener listener){
        try {
            executor = Executors.newSingleThreadExecutor();
            final ExecutorService own = executor;
            stopped = false;
            tickTask = new Runnable() {
                @Override
                public void run() {
                    while (!stopped && !own.isShutdown()){
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Leaves the loop once the activity is gone, so nothing more is posted to
                        // it.
                        if(activity == null || activity.isFinishing()){
                            break;
                        }
                        // stopped and the loop's own executor are checked again after the sleep, and
                        // when the tick runs, so a stop (or a stop and a new start) during the wait, or
                        // while the tick waits on the UI thread, gives no extra tick. The value passed
                        // is always 1.
                        if(listener!=null && !stopped && !own.isShutdown()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!stopped && !own.isShutdown()){
                                        listener.onTick(1);
                                    }
                                }
                            });
                        }

                    }
                }
            };
            // runAtOnce posts one tick right away, before the first one-second wait.
            if(runAtOnce){
                if(activity == null || activity.isFinishing()){
                    return;
                }
                if(listener!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTick(1);
                        }
                    });
                }
            }
            executor.execute(tickTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public interface TickListener{
        void onTick(int i);
    }
}
