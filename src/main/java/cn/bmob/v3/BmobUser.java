/*
 * User entity bound to table _User, exposing the username and email held in its fields.
 */
package cn.bmob.v3;

/**
 * 用户表 _User 的实体，自定义用户类可继承它；登录时由服务端返回的用户信息填入
 */
public class BmobUser extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String username;
	private String email;

	public BmobUser() {
		setTableName("_User");
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}
}
