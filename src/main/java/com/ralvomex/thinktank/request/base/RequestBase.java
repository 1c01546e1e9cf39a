/*
 * Base of every request that RequestManager queues: it holds the outcome (errorCode, errorString),
 * the cancel flag, the listener and the running task. The manager calls doRequest on a background
 * thread, then on the UI thread calls either handleResponse or handleRequestError, and skips both
 * once the request is cancelled. The cache hooks and getCacheLevel are defaults for subclasses to
 * override.
 */
package com.ralvomex.thinktank.request.base;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.utils.CacheManager;

public abstract class RequestBase {
	
	
    public enum CacheLevel {
        CacheLevelNone,
        CacheLevelUser,
        CacheLevelFull,
    }

    public interface OnRequestListener {
        public void onRequestError(RequestBase request);
    }

    /**
     * Starts at 0 and is overwritten by subclasses with an HTTP status, a server code or a local
     * negative code.
     */
    public int errorCode = 0;
    public String errorString = "";

    /**
     * 是否是http的前台请求.
     * default: false
     */
    public boolean foregroundRequest;

    /**
     * Stored and read back through getForceLoad; nothing in this class acts on it.
     */
    private boolean mForceLoad = false;
    private boolean mCancel = false;
    private RequestManager.RequestTask mExecTask;
    private Object mExtra;
    /**
     * Becomes null after clearRequestListener, after which handleRequestError does nothing.
     */
    OnRequestListener mListener;

    public RequestBase(OnRequestListener listener) {
        mListener = listener;
    }

    public void clearRequestListener(){
    	mListener = null;
    }
    
    public OnRequestListener getRequestListener(){
    	return mListener;
    }
    
    /**
     * The flag is set first so that a task not yet started still sees it in onPreExecute.
     * cancel(false) lets a running doRequest finish, after which AsyncTask calls onCancelled
     * instead of onPostExecute, so no result is delivered.
     */
    public void cancel() {
        mCancel = true;
        if (mExecTask != null) {
            // 不立即中止.
            mExecTask.cancel(false);
        }
    }

    public boolean isCancel() {
        return mCancel;
    }

    /**
     * Set by RequestTask.onPreExecute on the main thread, so cancel() can reach the task from then
     * on.
     */
    void setExecTask(RequestManager.RequestTask task) {
        mExecTask = task;
    }

    /**
     * 如果缓存中有数据, 尝试从cache中取曾经请求的数据, 可以在子类中override此方法.
     * 
     * @param cacheManager : 缓存管理器.
     * @return 如果缓存中存在数据, 把数据装配到request对象中, 并返回true
     */
    protected boolean tryGetDataFromCache(CacheManager cacheManager) {
        return false;
    }

    /**
     * 将请求的数据保存到cache中, 可以在子类中override此方法.
     * 
     * @param cacheManager : 缓存管理器, 保存数据到管理器中.
     */
    protected void writeToCache(CacheManager cacheManager) {
    }

    /**
     * 默认为使用full cache.
     */
    protected CacheLevel getCacheLevel() {
        return CacheLevel.CacheLevelFull;
    }

    public void setForceLoad(boolean force) {
        mForceLoad = force;
    }

    public boolean getForceLoad() {
        return mForceLoad;
    }

    /**
     * @return the extra
     */
    public Object getExtra() {
        return mExtra;
    }

    /**
     * 设置扩展属性.
     * 
     * @param extra the extra to set
     */
    public void setExtra(Object extra) {
        mExtra = extra;
    }

    /**
     * 处理http请求的返回数据. 该方法运行在ui线程. 处理httpResponse字符串
     */
    protected abstract void handleResponse();

    /**
     * 发起各种网络请求. 比如http socket. 该方法运行在后台线程. 不能访问ui, 不能开启线程，不能长期阻塞. 这个方法发起网络请求，已经得到返回数据的时候，返回.
     * 
     * @return 网络请求是否正常.
     */
    protected abstract boolean doRequest();

    /**
     * http请求的返回数据, 进行错误, 网络异常处理.
     */
    protected void handleRequestError() {
        // Without a listener the error is dropped and errorString is left untouched; with one, an
        // empty message is replaced by the generic data-error text before the callback.
        if (mListener != null) {
            if (errorString == null || errorString.isEmpty()) {
                errorString = TApplication.getInst().getResources().getString(R.string.message_error_data);
            }
            mListener.onRequestError(this);
        }
    }
}
