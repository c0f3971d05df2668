/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. The body parameters of a request, in the order they were added: strings, and
 * files (which make HttpUtils send multipart/form-data).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

	private final List<String> stringNames = new ArrayList<String>();
	private final List<String> stringValues = new ArrayList<String>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public void addBodyParameter(String name, String value) {
		stringNames.add(name);
		stringValues.add(value);
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	public List<String> getStringNames() {
		return Collections.unmodifiableList(stringNames);
	}

	public List<String> getStringValues() {
		return Collections.unmodifiableList(stringValues);
	}

	public List<String> getFileNames() {
		return Collections.unmodifiableList(fileNames);
	}

	public List<File> getFiles() {
		return Collections.unmodifiableList(files);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stringNames.size(); i++) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(stringNames.get(i)).append('=').append(stringValues.get(i));
		}
		for (int i = 0; i < fileNames.size(); i++) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			File file = files.get(i);
			sb.append(fileNames.get(i)).append("=<file ").append(file == null ? null : file.getPath()).append('>');
		}
		return sb.toString();
	}
}
