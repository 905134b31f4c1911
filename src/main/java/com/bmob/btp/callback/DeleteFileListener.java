/*
 * Marker callback for file deletion; success has no payload, as in CommonListener.
 */
package com.bmob.btp.callback;

public interface DeleteFileListener extends CommonListener {

}
