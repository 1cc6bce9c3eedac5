/*
 * Base class for value objects whose data sits in public fields, so that the fields can be read,
 * written and copied by name through reflection. Copying by name runs from setValues to
 * getFieldValue on the source and then to setFieldValue on this object. setFieldValue converts
 * loosely typed inputs (Long, BigDecimal, String) to the declared field type before it stores
 * them. Because Class.getField is used, only public fields are reachable, including inherited ones
 * such as id.
 */
package com.rentebex.vo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;

public class VO implements Serializable {
	public int id;

	/**
	 * 设置多个属性值
	 * 
	 * @param srcVO:原来的VO
	 * @param fields：要从原来的srcVO中拷贝的字段名，逗号隔开
	 */
	public void setValues(VO srcVO, String fields) {
		if (fields == null || fields.length() <= 0)
			return;
		// A list like "id, title" becomes "id" and " title"; the array overload trims each name.
		String[] fieldArray = fields.split(",");
		setValues(srcVO, fieldArray);
	}

	public void setValues(VO srcVO, String[] fields) {
		for (int m = 0; m < fields.length; m++) {
			// Each field is copied on its own, so a missing field or a failed conversion is
			// printed and skipped while the rest are still copied.
			try {
				String fieldName = fields[m];
				fieldName = fieldName.trim();
				this.setFieldValue(fieldName,
						srcVO.getFieldValue(fieldName));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public Object getFieldValue(String fieldName) throws IllegalAccessException,
			NoSuchFieldException {
		// getField finds public fields of the runtime subclass and its superclasses, and throws
		// NoSuchFieldException otherwise.
		Field field = getClass().getField(fieldName);
		return field.get(this);
	}

	/**
	 * 返回对象对应的id
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置字段的值，如果是跟数字相关的字段，会处理其取值范围，比如：int值的数据在传递参数时会变成long,在这里设置进去要转成int或者Integer
	 */
	public void setFieldValue(String name, Object value) throws IllegalAccessException,
			NoSuchFieldException {

		if (name == null || name.length() <= 0)
			return;
		Field field = getClass().getField(name);
		Class fieldType = field.getType();
		Class valueClass = value.getClass();
		// An empty string leaves the field unchanged rather than being stored or parsed.
		if ("".equals(value))
			return;

		// Date fields accept only a Long, read as epoch milliseconds; any other value type leaves
		// the field untouched.
		if (fieldType.equals(Date.class)) {
			if (!valueClass.equals(Long.class))
				return;
			Long valueTime = (Long) value;
			value = new Date(valueTime);
		} else if ((fieldType.equals(int.class)
				|| fieldType.equals(Integer.class))
				&& valueClass.equals(Long.class)) {
			// The narrowing cast keeps the low 32 bits, so 4294967297L becomes 1.
			value = (int) (((Long) value).longValue());
		} else if (valueClass.equals(BigDecimal.class)) {
			BigDecimal temp = (BigDecimal) value;
			if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
				// BigDecimal conversion drops any fraction, so 3.7 stored into an int field
				// becomes 3; unsupported field types, String included, are left unchanged.
				value = temp.intValue();
			} else if (fieldType.equals(float.class)
					|| fieldType.equals(Float.class)) {
				value = temp.floatValue();
			} else if (fieldType.equals(double.class)
					|| fieldType.equals(Double.class)) {
				value = temp.doubleValue();
			} else if (fieldType.equals(short.class)
					|| fieldType.equals(Short.class)) {
				value = temp.shortValue();
			} else if (fieldType.equals(long.class)
					|| fieldType.equals(Long.class)) {
				value = temp.longValue();
			} else if (fieldType.equals(byte.class)
					|| fieldType.equals(Byte.class)) {
				value = temp.byteValue();
			} else
				return;
		}  else if (valueClass.equals(String.class)) {
			// Numeric text is parsed into the field's type, and "abc" throws NumberFormatException
			// to the caller; String fields take the text as is, and other field types are skipped.
			if(!fieldType.equals(String.class)){
				String temp = (String) value;
				if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
					value = Integer.parseInt(temp.toString());
				} else if (fieldType.equals(float.class)
						|| fieldType.equals(Float.class)) {
					value = Float.parseFloat(temp.toString());
				} else if (fieldType.equals(double.class)
						|| fieldType.equals(Double.class)) {
					value = Double.parseDouble(temp.toString());
				} else if (fieldType.equals(short.class)
						|| fieldType.equals(Short.class)) {
					value = Short.parseShort(temp.toString());
				} else if (fieldType.equals(long.class)
						|| fieldType.equals(Long.class)) {
					value = Long.parseLong(temp.toString());
				} else if (fieldType.equals(byte.class)
						|| fieldType.equals(Byte.class)) {
					value = Byte.parseByte(temp.toString());
				} else
					return;
			}
		}
		field.set(this, value);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Writes one "name:value" line per public field, in the order reflection returns them.
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				builder.append(fields[i].getName());
				builder.append(":");
				builder.append(fields[i].get(this));
				builder.append("\n");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
}
