/*
 * Runs chains of steps across the UI thread and background executors, passing each step's result
 * to the next, and stops delivering work once its lifecycle owner is destroyed. ChainRunBuilder
 * gives each step a unique what from the shared counter and links the steps by writing the
 * following step's what into the previous message's arg2. It keeps the steps in its own maps until
 * start copies them into messageHashMap and runnableMap and sends the first message. handleMessage
 * looks up the step for a message's what, and an exec method runs it on the thread named by arg1.
 * runNextMessage then releases the waiting successor with the output as its obj. Messages with no
 * registered step go to the UI callback, which is held only weakly.
 */
package com.pribevel.wechatrestore.ui;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observes the lifecycle so that ON_DESTROY clears queued and pending steps. The callback is held
 * through a WeakReference, so the handler does not keep it reachable.
 */
public class SafeHandler extends Handler implements LifecycleObserver {
    /**
     * Tags stored in a step message's arg1 to choose where an exec method runs it: on the
     * handler's own thread, through AppExecutors.runOnMulti (or a new Thread for Func steps), or
     * through AppExecutors.runDbThread.
     */
    private static final int THREAD_UI = 703;
    private static final int THREAD_MULTI = 823;
    private static final int THREAD_DB = 424;
    private WeakReference<UIMessageCallback> weakReferenceHandler;
    /**
     * Updated by the lifecycle callbacks; only DESTORYED changes behaviour, making handleMessage
     * drop every message.
     */
    private State state = State.CREATED;
    /**
     * Source of what values for chain steps, shared by every builder of this handler so that
     * chains built at the same time get distinct keys. It starts at 1, so the 0 left in the last
     * step's arg2 never matches a stored step and ends the chain.
     */
    AtomicInteger currentWhat = new AtomicInteger(1);
    /**
     * Chain steps waiting for their predecessor, keyed by what. These maps are also touched from
     * pool threads through runNextMessage, so they are concurrent maps.
     */
    Map<Integer, Message> messageHashMap = new ConcurrentHashMap<>();
    /**
     * Step bodies keyed by what, each a Runnable, Action, Func or ParamFunc. handleMessage removes
     * an entry as it runs it, so each step runs once.
     */
    Map<Integer, Object> runnableMap = new ConcurrentHashMap<>();

    /**
     * Receives, on the handler's thread, every message that is not a chain step.
     */
    public interface UIMessageCallback {
        void processUIMessage(Message msg);
    }

    public SafeHandler(UIMessageCallback handler) {
        weakReferenceHandler = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        // Nothing runs once the callback has been collected or ON_DESTROY was seen, which also
        // drops any remaining chain steps.
        UIMessageCallback uiMessageCallback = weakReferenceHandler.get();
        if (uiMessageCallback == null || state == State.DESTORYED) {
            return;
        }
        // Removing rather than reading makes a step single-use. A message whose what has no stored
        // body, such as one sent outside a chain, falls through to processUIMessage.
        Object runnable = runnableMap.remove(msg.what);
        if (runnable != null) {
            if (runnable instanceof Runnable) {
                LogUtils.d("handleMessage, runnable is not null, type is Runnable");
                execRunnable(msg, (Runnable) runnable);
            } else if (runnable instanceof Action) {
                LogUtils.d("handleMessage, runnable is not null, type is Action");
                execAction(msg, (Action) runnable);
            } else if (runnable instanceof Func) {
                LogUtils.d("handleMessage, runnable is not null, type is Func");
                execFunc(msg, (Func) runnable);
            } else if (runnable instanceof ParamFunc) {
                LogUtils.d("handleMessage, runnable is not null, type is ParamFunc");
                execParamFunc(msg, (ParamFunc) runnable);
            } else {
                LogUtils.d("handleMessage, runnable is not null, type is " + runnable.getClass().getName());
                uiMessageCallback.processUIMessage(msg);
            }
        } else {
            uiMessageCallback.processUIMessage(msg);
        }
    }

    /**
     * Runs a step that takes and returns nothing, and forwards its own incoming obj unchanged to
     * the next step. nextWhat and objIn are copied before any hand-off because the Looper recycles
     * msg once handleMessage returns, while the lambdas run later. An arg1 other than the three
     * tags runs nothing and ends the chain.
     */
    private void execRunnable(Message msg, Runnable run) {
        final int nextWhat = msg.arg2;
        final Object objIn = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            run.run();
            runNextMessage(nextWhat, objIn);
        } else if (msg.arg1 == THREAD_MULTI) {
            AppExecutors.runOnMulti(() -> {
                run.run();
                runNextMessage(nextWhat, objIn);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                run.run();
                runNextMessage(nextWhat, objIn);
            });
        }
    }
    /**
     * Like execRunnable, but the step receives the incoming obj and that same obj is passed on, so
     * an Action observes the data without changing what flows down the chain.
     */
    private void execAction(Message msg, Action run) {
        final int nextWhat = msg.arg2;
        final Object objIn = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            run.run(objIn);
            runNextMessage(nextWhat, objIn);
        } else if (msg.arg1 == THREAD_MULTI) {
            AppExecutors.runOnMulti(() -> {
                run.run(objIn);
                runNextMessage(nextWhat, objIn);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                run.run(objIn);
                runNextMessage(nextWhat, objIn);
            });
        }
    }

    /**
     * The step ignores the incoming obj, and its return value becomes the next step's obj. On the
     * multi tag this starts a new Thread instead of using AppExecutors.runOnMulti.
     */
    private void execFunc(Message msg, Func run) {
        final int nextWhat = msg.arg2;
        if (msg.arg1 == THREAD_UI) {
            Object objOut = run.run();
            runNextMessage(nextWhat, objOut);
        } else if (msg.arg1 == THREAD_MULTI) {
            new Thread(() -> {
                Object objOut = run.run();
                runNextMessage(nextWhat, objOut);
            }).start();
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                Object objOut = run.run();
                runNextMessage(nextWhat, objOut);
            });
        }
    }

    /**
     * The step receives the incoming obj and returns the value passed on. For example, after a
     * begin Func returns 3, a ParamFunc x -> x + 1 gets 3 and hands 4 to the step after it.
     */
    private void execParamFunc(Message msg, ParamFunc run) {
        final int nextWhat = msg.arg2;
        final Object objIn = msg.obj;
        if (msg.arg1 == THREAD_UI) {
            Object objOut = run.run(objIn);
            runNextMessage(nextWhat, objOut);
        } else if (msg.arg1 == THREAD_MULTI) {
            AppExecutors.runOnMulti(() -> {
                Object objOut = run.run(objIn);
                runNextMessage(nextWhat, objOut);
            });
        } else if (msg.arg1 == THREAD_DB) {
            AppExecutors.runDbThread(() -> {
                Object objOut = run.run(objIn);
                runNextMessage(nextWhat, objOut);
            });
        }
    }


    /**
     * Called from whichever thread ran the finished step. Removing the successor from the
     * concurrent map and sending it posts it back to this handler's thread, where handleMessage
     * dispatches it. If nothing is stored under nextWhat, as for the last step or after onDestory,
     * the chain stops. The obj the builder set is overwritten with data here.
     */
    void runNextMessage(int nextWhat, Object data) {
        Message nextMsg = messageHashMap.remove(nextWhat);
        if (nextMsg != null) {
            nextMsg.obj = data;
            this.sendMessage(nextMsg);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        state = State.CREATED;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        state = State.RESUMED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        state = State.PAUSED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        state = State.STOPED;
    }

    /**
     * Drops queued messages and pending steps. A background step already running still finishes,
     * but its runNextMessage then finds no successor.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        state = State.DESTORYED;
        this.removeCallbacksAndMessages(null);
        runnableMap.clear();
        messageHashMap.clear();
    }

    /**
     * Each call returns a fresh builder; nothing reaches the handler's shared maps until start.
     */
    public ChainRunBuilder newChainRunBuilder() {
        return new ChainRunBuilder();
    }
    /**
     * Step with no input whose return value feeds the next step.
     */
    @FunctionalInterface
    public interface Func {
        Object run();
    }

    /**
     * Step that consumes the incoming value and forwards it unchanged.
     */
    @FunctionalInterface
    public interface Action {
        void run(Object p);
    }

    /**
     * Step that maps the incoming value to the one passed on.
     */
    @FunctionalInterface
    public interface ParamFunc {
        Object run(Object objIn);
    }

    enum State {
        CREATED,
        RESUMED,
        PAUSED,
        STOPED,
        DESTORYED
    }

    /**
     * Collects one chain, and a begin method must come first, because every continue method writes
     * the new what into lastMessage.arg2. For example, beginOnMulti takes what 5 and continueOnUI
     * takes 6, setting message 5's arg2 to 6. When step 5 finishes, message 6 is sent with step
     * 5's output as its obj.
     */
    public class ChainRunBuilder {
        Message firstMessage;
        Message lastMessage;
        /**
         * Kept local to the builder until start, so handleMessage cannot see steps of a chain that
         * is still being built.
         */
        Map<Integer, Message> messageMap = new HashMap<>();
        Map<Integer, Object> runnables = new HashMap<>();
        /**
         * Starts the chain with a step on the multi executor; arg2 stays 0 until a continue method
         * links a successor. The begin message is not put in messageMap because start sends it
         * directly.
         */
        public ChainRunBuilder beginOnMulti(@NonNull Runnable run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, null);
            runnables.put(currentWhatValue, run);
            firstMessage = message;
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder beginOnDb(@NonNull Runnable run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, null);
            runnables.put(currentWhatValue, run);
            firstMessage = message;
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder beginOnMulti(@NonNull Func run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, null);
            runnables.put(currentWhatValue, run);
            firstMessage = message;
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder beginOnDb(@NonNull Func run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, run);
            runnables.put(currentWhatValue, run);
            firstMessage = message;
            lastMessage = message;
            return this;
        }

        /**
         * Appends a step. Its message waits in messageMap until the predecessor completes and
         * runNextMessage sends it.
         */
        public ChainRunBuilder continueOnMulti(@NonNull Runnable run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnDb(@NonNull Runnable run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnUI(@NonNull Runnable run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_UI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder continueOnMulti(@NonNull Action run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnDb(@NonNull Action run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnUI(@NonNull Action run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_UI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder continueOnMulti(@NonNull Func run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnDb(@NonNull Func run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnUI(@NonNull Func run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_UI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder continueOnMulti(@NonNull ParamFunc run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_MULTI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }

        public ChainRunBuilder continueOnDb(@NonNull ParamFunc run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_DB, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }
        public ChainRunBuilder continueOnUI(@NonNull ParamFunc run) {
            int currentWhatValue = currentWhat.getAndIncrement();
            lastMessage.arg2 = currentWhatValue;
            Message message = obtainMessage(currentWhatValue, THREAD_UI, 0, new WeakReference<>(run));
            messageMap.put(currentWhatValue, message);
            runnables.put(currentWhatValue, run);
            lastMessage = message;
            return this;
        }

        /**
         * Publishes the steps to the shared maps before sending the first message, so every
         * successor is registered by the time any step can finish. After the local maps are
         * cleared, the builder holds only its first and last messages.
         */
        public void start() {
            messageHashMap.putAll(messageMap);
            runnableMap.putAll(runnables);
            messageMap.clear();
            runnables.clear();
            sendMessage(firstMessage);
        }
    }
}
