/*
 * A template for one-shot background work run by execute(): subclasses fill in the three hooks,
 * and one static main-looper Handler carries every result back.
 */
package com.fensarel.pet.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单的后台任务：execute() 在调用线程先走 onPreExecute，再在新线程里走 doInBackgroundExecute，
 * 完成后把 onPostExecute 投递到主线程（所以它总在当前这一轮主线程消息之后才运行）。
 */
public abstract class MyAsyncTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract void onPreExecute();

    protected abstract void doInBackgroundExecute();

    protected abstract void onPostExecute();

    /**
     * Each call starts a fresh thread, so calling execute twice runs all three hooks twice.
     */
    public void execute() {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the thread ends and onPostExecute is never posted.
                doInBackgroundExecute();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
