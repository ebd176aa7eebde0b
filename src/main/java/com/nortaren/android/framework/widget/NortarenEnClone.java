/*
 * Makes clone public so objects can be copied through this interface type.
 */
package com.nortaren.android.framework.widget;

public interface NortarenEnClone {
	public Object clone() throws CloneNotSupportedException;
}
