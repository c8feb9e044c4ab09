// Stand-in for the xUtils library: the error HttpUtils reports when a download fails.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
