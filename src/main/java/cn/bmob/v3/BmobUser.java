package cn.bmob.v3;

/**
 * 用户表 _User 的实体，自定义用户类可继承它
 */
public class BmobUser extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String email;
	private String mobilePhoneNumber;

	public BmobUser() {
		setTableName("_User");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
}
