/*
 * Serializable root type for protocol messages; it declares no members.
 */
package com.bmob.btp.e;

import java.io.Serializable;

public class ProtocolEntity implements Serializable {
	private static final long serialVersionUID = 1L;

}
