/*
 * Eager singleton that runs Actions on a single background HandlerThread and delivers their
 * results on the main looper. executeAction posts the action to WorkerHandler, which calls
 * performActionInBackground and hands the result to MainHandler. MainHandler then calls
 * processResultInMain. With one worker thread, actions run one at a time in submission order. The
 * noThreads flag runs both steps directly on the caller's thread.
 */
package com.torvovio.mockapp.core.actions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class ActionExecutor {
    private static ActionExecutor instance = new ActionExecutor();
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;
    private MainHandler mainHandler;

    private static class WorkerHandler extends Handler {
        private static final int MSG_EXECUTE_IN_BG = 0;
        private MainHandler mainHandler;

        WorkerHandler(Looper looper, MainHandler mainHandler) {
            super(looper);
            this.mainHandler = mainHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXECUTE_IN_BG: {
                    // The raw Action type lets one handler carry actions of any result type.
                    final Action action = (Action) msg.obj;
                    Object result = action.performActionInBackground();
                    mainHandler.sendActionResult(action, result);
                    break;
                }
            }
        }

        void sendAction(Action action) {
            this.sendMessage(this.obtainMessage(MSG_EXECUTE_IN_BG, action));
        }
    }

    private static class MainHandler extends Handler {
        private static final int MSG_EXECUTE_IN_MAIN = 0;

        /**
         * Message.obj holds one object, so the action and its result travel together.
         */
        private static class ActionResult {
            Action action;
            Object result;

            ActionResult(Action action, Object result) {
                this.action = action;
                this.result = result;
            }
        }

        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXECUTE_IN_MAIN: {
                    final ActionResult actionResult = (ActionResult) msg.obj;
                    actionResult.action.processResultInMain(actionResult.result);
                    break;
                }
            }
        }

        void sendActionResult(Action action, Object result) {
            this.sendMessage(this.obtainMessage(MSG_EXECUTE_IN_MAIN, new ActionResult(action, result)));
        }
    }

    private ActionExecutor() {
        workerThread = new HandlerThread("ActionExecutorThread");
        // The thread must be started before getLooper, which waits for its looper to exist.
        workerThread.start();
        // The main handler is built first because the worker handler needs it to post results.
        mainHandler = new MainHandler(Looper.getMainLooper());
        workerHandler = new WorkerHandler(workerThread.getLooper(), mainHandler);
    }

    public static ActionExecutor getInstance() {
        return instance;
    }

    public void executeAction(Action action) {
        executeAction(action, false);
    }

    public void executeAction(Action action, boolean noThreads) {
        if (noThreads) {
            // Both steps run synchronously on the calling thread, with no handler involved.
            Object result = action.performActionInBackground();
            action.processResultInMain(result);
            return;
        }
        workerHandler.sendAction(action);
    }

    /**
     * Exposes the worker handler so callers can post their own work onto the same serial thread.
     */
    public Handler getWorkerHandler() {
        return workerHandler;
    }
}
