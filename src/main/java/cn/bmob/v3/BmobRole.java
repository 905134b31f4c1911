/*
 * Role entity bound to table _Role, holding the role name given at construction.
 */
package cn.bmob.v3;

/**
 * 角色表 _Role 的实体；name 在更新时不发送
 */
public class BmobRole extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String name;

	public BmobRole(String name) {
		setTableName("_Role");
		this.name = name;
	}
}
