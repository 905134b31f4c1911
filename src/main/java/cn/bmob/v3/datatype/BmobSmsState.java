/*
 * Immutable pair of an SMS's send state and verification state, as passed to
 * QuerySMSStateListener.done.
 */
package cn.bmob.v3.datatype;

/**
 * 短信的发送状态和验证状态
 */
public class BmobSmsState {

	private final String smsState;
	private final String verifyState;

	public BmobSmsState(String smsState, String verifyState) {
		this.smsState = smsState;
		this.verifyState = verifyState;
	}

	public String getSmsState() {
		return smsState;
	}

	public String getVerifyState() {
		return verifyState;
	}
}
