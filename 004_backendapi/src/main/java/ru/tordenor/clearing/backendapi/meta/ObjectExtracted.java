/*
 * Resolved form of a meta object: a loaded class plus its non-virtual fields. Each field is turned
 * into a FieldExtracted by the subclass hook getImplFieldExtracted and indexed both in order and
 * by code. The accessors hand out copies of the field collections, so callers cannot change the
 * stored ones.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ObjectExtracted {
	
	protected String className;
	protected Class<?> clazz;
	protected List<FieldExtracted> fields = new LinkedList<>();
	protected Map<String, FieldExtracted> fieldByCode = new ConcurrentHashMap<>();
	protected boolean isArray = false;

	public ObjectExtracted() {}

	public abstract FieldExtracted getImplFieldExtracted(ActionField field);

	/**
	 * Throws ClearingMetaServerValidationException when the class is unknown.
	 * getImplFieldExtracted is called from here, before any subclass field initialisers run, so
	 * implementations must not rely on their own fields. A duplicate code keeps both entries in
	 * fields but only the last one in fieldByCode.
	 */
	public ObjectExtracted(String clazz, List<ActionField> actionFields) {
		this.className = clazz;
		try {
			this.clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new ClearingMetaServerValidationException(String.format("Class not found [%s]", className));
		}
		for (ActionField field : actionFields) {
			//исключение виртуальных полей
			if (field.getVirtual() != null && field.isVirtual()) continue;

			FieldExtracted fe = getImplFieldExtracted(field);

			this.fields.add(fe);
			this.fieldByCode.put(field.getCode(), fe);
		}
	}

	@Override
	public String toString() {
		// Renders, for example, "a.b.Account (fields=3)".
		return String.format("%s (fields=%d)", this.className, this.fields.size());
	}

	public String getClassName() {
		return className;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public List<FieldExtracted> getFields() {
		return new ArrayList<FieldExtracted>(fields);
	}

	public Map<String, FieldExtracted> getFieldByCode() {
		return new HashMap<String, FieldExtracted>(fieldByCode);
	}

	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean array) {
		isArray = array;
	}
}
