/*
 * Serializable holder of an ACL map; callers fill the live map returned by getAcl with per-key
 * permission entries.
 */
package cn.bmob.v3;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 访问控制列表，以 {"*":{"read":true}, "用户objectId":{"write":true}} 的形式保存到 ACL 列
 */
public class BmobACL implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> acl = new HashMap<String, Object>();

	public Map<String, Object> getAcl() {
		return acl;
	}
}
