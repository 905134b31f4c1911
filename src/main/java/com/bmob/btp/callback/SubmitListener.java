/*
 * Marker callback for a submit request; success carries no data.
 */
package com.bmob.btp.callback;

public interface SubmitListener extends CommonListener {

}
