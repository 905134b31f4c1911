/*
 * Uploaded file's name, group and URL; UploadCommand builds one from the completion reply and
 * passes it to onSuccess.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;

/**
 * 已上传文件：文件名、所在组和访问地址
 */
public class BmobFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String __type = "File";
	private String filename;
	private String group;
	private String url;

	public BmobFile(String filename, String group, String url) {
		this.filename = filename;
		this.group = group;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
