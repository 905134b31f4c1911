/*
 * SMS code verification reports through one callback that carries an exception argument.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class VerifySMSCodeListener {

	public abstract void done(BmobException e);
}
