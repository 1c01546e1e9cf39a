/*
 * Runs every request through one process-wide queue. sendRequest appends to the pending list, and
 * sendWorkingRequest moves one pending request into the in-flight list and starts it as an
 * AsyncTask on the shared thread pool. When a task finishes or is cancelled, a message to the
 * main-thread handler removes the request and starts the next pending one, so each completion
 * launches at most one more. Both lists are guarded by this object.
 */
package com.ralvomex.thinktank.request.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

    private static RequestManager gRequestManager;

    public static synchronized RequestManager getInstance() {
        if (gRequestManager == null) {
            gRequestManager = new RequestManager();
        }
        return gRequestManager;
    }

    /**
     * Requests waiting to start; mWorkRequests holds those handed to a task and not yet removed.
     */
    private List<RequestBase> mRequests = new ArrayList<RequestBase>();
    private List<RequestBase> mWorkRequests = new ArrayList<RequestBase>();

    private RequestManager() {

    }

    /**
     * Null is ignored. Each call launches at most one request, which need not be the one just
     * added.
     */
    public void sendRequest(RequestBase request) {
        if (request == null) {
            return;
        }
        synchronized (this) {
            mRequests.add(request);
        }
        sendWorkingRequest();
    }

    private void sendWorkingRequest() {
        RequestBase request = null;
        synchronized (this) {
            // Returns only when more than 8 are in flight, so with 8 running one more still starts
            // and up to 9 can run at once.
            if (mWorkRequests.size() > 8) {
                return;
            }

            // 是否有尚未发送的request
            if (mRequests.size() > 0) {
                request = mRequests.get(0);
                // 判定一下这个request是否是前台优先的.
                if (!request.foregroundRequest) {
                    for (int i = 1; i < mRequests.size(); ++i) {
                        RequestBase r = mRequests.get(i);
                        if (r.foregroundRequest) {
                            request = r;
                            break;
                        }
                    }
                }
                mRequests.remove(request);
                mWorkRequests.add(request);
            }

            if (request == null) {
                return;
            }
        }

        // 执行这个http请求
        new RequestTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestBase[] { });
    }

    /**
     * Matches listeners by identity in both lists. Matching pending requests stay queued and still
     * get a task later, where onPreExecute sees the cancel flag and cancels it, and onCancelled
     * then removes the request.
     */
    public void removeHandler(RequestBase.OnRequestListener handler) {
        synchronized (this) {
            for (int i = 0; i < mRequests.size(); ++i) {
                RequestBase request = mRequests.get(i);
                RequestBase.OnRequestListener h = request.getRequestListener();
                if (h == handler) {
                    request.cancel();
                    request.clearRequestListener();
                }
            }
            for (int i = 0; i < mWorkRequests.size(); ++i) {
                RequestBase request = mWorkRequests.get(i);
                RequestBase.OnRequestListener h = request.getRequestListener();
                if (h == handler) {
                    request.cancel();
                    request.clearRequestListener();
                }
            }
        }
    }

    /**
     * 负责处理执行http请求.
     */
    class RequestTask extends AsyncTask<RequestBase, String, Boolean> {
        private RequestBase mRequest = null;

        public RequestTask(RequestBase request) {
            mRequest = request;
        }

        /**
         * Runs on the main thread before doInBackground; a request cancelled while still pending
         * is cancelled here before any network work.
         */
        @Override
        protected void onPreExecute() {
            mRequest.setExecTask(this);
            if (mRequest.isCancel()) {
                cancel(false);
            }
        }

        @Override
        protected Boolean doInBackground(RequestBase... params) {
            // 取http请求的数据.
            return mRequest.doRequest();
        }

        /**
         * Called instead of onPostExecute for a cancelled task; the removal message still frees
         * the slot so the queue keeps moving.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Message msg = new Message();
            msg.what = 1;
            msg.obj = mRequest;
            mRemoveRequestHandler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Once the request is cancelled there is no callback and no removal here; removal
            // comes from onCancelled.
            if (!mRequest.isCancel()) {
                if (success) {
                    // 处理请求返回的数据.
                    mRequest.handleResponse();
                } else {
                    mRequest.handleRequestError();
                }

                // 删除这个请求.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = mRequest;
                mRemoveRequestHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Drops the request from both lists, whichever it is in, and then tries to start one pending
     * request in the freed slot.
     */
    private void removeRequest(RequestBase request) {
        synchronized (this) {
            mRequests.remove(request);
            mWorkRequests.remove(request);
        }

        sendWorkingRequest();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, so the singleton must
     * first be created on a thread with a Looper, normally the main thread.
     */
    private Handler mRemoveRequestHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            RequestBase request = (RequestBase) msg.obj;
            removeRequest(request);
            return true;
        }
    });
}
