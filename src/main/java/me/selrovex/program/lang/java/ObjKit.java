package me.selrovex.program.lang.java;

import cn.hutool.core.util.ReflectUtil;

/**
 * Helpers for plain objects.
 */
public interface ObjKit {

	/**
	 * @return the value of the object's field of that name, fields of superclasses included
	 */
	static Object fieldVal(final Object obj, final String fieldName) {
		// Reads the field by name, not through a getter, so the name must match the field exactly.
		return ReflectUtil.getFieldValue(obj, fieldName);
	}

}
