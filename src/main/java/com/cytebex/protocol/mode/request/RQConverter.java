/*
 * Request body with a single path String, set through the factory or setter without checking.
 */
package com.cytebex.protocol.mode.request;

/**
 * 课程转换
 *
 */
public class RQConverter {

	private String path;

	public static RQConverter build(String path){
		RQConverter rqConverter = new RQConverter();
		rqConverter.setPath(path);
		return rqConverter;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
