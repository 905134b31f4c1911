/*
 * Common base for business messages: serializable and encodable to bytes.
 */
package com.bmob.btp.e.a;

import com.bmob.btp.e.ProtocolEntity;

/**
 * 业务报文实体
 * 
 */
public abstract class MessageEntity extends ProtocolEntity implements Encodable {

	private static final long serialVersionUID = 1L;

}
