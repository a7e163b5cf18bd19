package com.fenririx.chirp.cs;

/**
 * Implemented by screens that receive the file a browser selects.
 */
public interface FileBrowserCallback {

	/**
	 * The callback method from the browser.
	 * @param fileName Absolute filename with path of the file selected in the node format, e.g. file://root/blah.txt
	 */
	public void fileBrowserCallback(String fileName);
}
