/* Stand-in for the okhttplib OkHttp3 utility: the answer to a request, given on the main thread. */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

public interface Callback {
    void onSuccess(HttpInfo info);

    void onFailure(HttpInfo info);
}
