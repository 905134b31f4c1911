/*
 * Callback for requests whose success carries no data, only the fact of completion.
 */
package com.bmob.btp.callback;

public interface CommonListener extends IListener {

	void onSuccess();
}
