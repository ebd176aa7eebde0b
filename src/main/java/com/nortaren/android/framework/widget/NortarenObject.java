/*
 * Cloneable lets super.clone return a shallow field copy instead of throwing.
 */
package com.nortaren.android.framework.widget;

public class NortarenObject implements Cloneable,  NortarenEnClone {

	public NortarenObject() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
