/*
 * Runs a full app scan off the main thread through AppInfoTool. Afterwards, in onPostExecute on
 * the UI thread, it sends the given handler an empty message whose what is the constructor's type.
 * The context is held weakly, so the task does not keep it alive.
 */
package com.mitaren.icebox.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AppLoadAsyncTask extends AsyncTask<Void, Void, Void>{
	private Handler mHandler;
	private WeakReference<Context> mContext;
	private int mType;
	public AppLoadAsyncTask(Context ctx, Handler handler, int type) {
		mContext = new WeakReference<Context>(ctx);
		mHandler = handler;
		mType = type;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Message msg = new Message();
		msg.what = mType;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		Context ctx = mContext.get();
		AppInfoTool.getInstance(ctx).getAllPkgList(ctx);
		return null;
	}
}
