/*
 * Lists the transport encryption choices; the constructor ignores its number.
 */
package com.bmob.btp.h;

/**
 * 通讯层加密
 */
public enum EncryptionType {
	
	/**
	 * AES加密
	 */
	 AES(0),
	/**
	 * DES加密
	 */
	 DES(1);
	
	EncryptionType(int number){}
}
