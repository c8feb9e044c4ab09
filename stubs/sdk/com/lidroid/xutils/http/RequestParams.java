// Stand-in for the xUtils library: the text and file parts of a multipart request (sent by tool.Upload).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, String> textParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		textParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public Map<String, String> getTextParams() {
		return textParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
