/*
 * AddRelation operation whose object list is returned live, so callers add pointers by changing
 * getObjects directly.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联关系列的操作：向该列添加 objects 中的对象指针，没有对象时不发送
 */
public class BmobRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String __op = "AddRelation";
	private List<Object> objects = new ArrayList<Object>();

	public List<Object> getObjects() {
		return objects;
	}
}
