package com.zalsalio.bean;

import java.io.File;

/**
 * An image uploaded to Qiniu with an upload token.
 */
public class UploadImgTaskBean extends TaskBean {

	public File file;

	public String token;
}
