package com.ixdemex.shangtaojin.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Posts runnables to a Handler through weak handles. The list hanging off sentinel keeps each Node
 * and its runnable strongly reachable until its handle runs.
 */
public class MainThreadPoster  {

    /**
     * One lock is shared by every node, so list edits from any thread are serialized.
     */
    private  Lock lock = new ReentrantLock();

    /**
     * Represents a weak node in a linked-list of callbacks.
     */
    static class Node {

        @Nullable
        Node prev;

        @Nullable
        Node next;
        @NonNull
        final Runnable runnable;
        @NonNull
        Lock lock;

        @NonNull
        final WeakRunnable handle;

        public Node(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The handle refers back to the runnable and node only weakly. The list is what keeps
            // them alive while queued.
            this.handle = new WeakRunnable(new WeakReference<>(runnable),
                    new WeakReference<>(this));
        }

        /**
         * Removes the node from the linked list.
         *
         * @return the handle that the node is attached to
         */
        public WeakRunnable remove() {
            // Unlinks this node and clears its own links, so a second call changes nothing.
            lock.lock();
            try {
                if (next != null) {
                    next.prev = prev;
                }

                if (prev != null) {
                    prev.next = next;
                }

                next = prev = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        /**
         * newNode becomes the immediate predecessor. Inserting before sentinel puts the newest
         * node next to it, so the prev chain runs from newest to oldest.
         */
        public void insertBefore(@NonNull Node newNode) {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = newNode;
                }
                newNode.prev = prev;
                prev = newNode;
                newNode.next = this;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Anchors the list only. It holds no runnable and is never posted.
     */
    @VisibleForTesting
    final Node sentinel = new Node(lock, null);

    private final CallbackHandler handler;
    private final Handler.Callback callback = null;

    /**
     * Creates a Poster using the the current thread's looper.
     * <p>
     * Note that the current thread must have a looper associated with it.
     */
    public MainThreadPoster() {
        handler = new CallbackHandler();
    }

    /**
     * Creates a Poster using the looper provided.
     */
    public MainThreadPoster(@NonNull Looper looper) {
        handler = new CallbackHandler(looper);
    }

    /**
     * Wraps a {@link Runnable} in an {@link WeakRunnable} and adds it to the
     * linked list of active callbacks.
     *
     * @param runnable The runnable to wrap
     *
     * @return a reference to the {@link WeakRunnable} that was created
     */
    private WeakRunnable wrap(@NonNull Runnable runnable) {
        // A null runnable throws here, before anything is linked.
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        final Node node = new Node(lock,runnable);

        sentinel.insertBefore(node);

        return node.handle;
    }

    /**
     * @see Handler#post(Runnable)
     */
    public final boolean post(@NonNull Runnable runnable) {
        // The Handler queues the handle, not the caller's runnable, so removing callbacks by the
        // original runnable matches nothing.
        return handler.post(wrap(runnable));
    }

    /**
     * @see Handler#postDelayed(Runnable, long)
     */
    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrap(runnable), delayMillis);
    }

    /**
     * Wrapper for a runnable that will only run if the {@link #runnableRef} has not been GC'd.
     * @see #run()
     */
    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        /**
         * Creates a new {@link WeakRunnable}.
         *
         * @param runnableRef A weak reference to the {@link Runnable} that will be called
         * @param nodeRef A reference to the {@link Node} this belongs to
         */
        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        /**
         * If the {@link #runnableRef} has not been GC'd, the wrapped {@link Runnable}
         * will be executed.
         * <p>
         * The corresponding {@link Node} will be removed from the linked list.
         */
        @Override
        public void run() {
            // The node is unlinked before the runnable runs, so a runnable that throws still
            // leaves the list clean.
            Runnable runnable = runnableRef.get();
            Node node = nodeRef.get();

            if (node != null) {
                node.remove();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef = null;

        CallbackHandler() {
           super();
        }

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Posted runnables are run by Handler directly and never reach this method.
            // callbackRef is final and null, so plain messages return here.
            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();

            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }

    }
}
