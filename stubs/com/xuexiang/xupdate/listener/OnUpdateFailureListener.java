// Stand-in for the XUpdate library.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

/** Told when an update check ends without offering a version (on the main thread). */
public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
