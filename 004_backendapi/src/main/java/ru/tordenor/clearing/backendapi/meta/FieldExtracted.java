package ru.tordenor.clearing.backendapi.meta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class FieldExtracted {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private ActionField field;

	// ЭТОТ название мember-а, по которому зметом извлекается значение обычным образомс ообьекта из entity
	// (проще всего с помощью метода только для геттеров)
	private String memberName;
	private Collection<String> getterNames;

	public FieldExtracted(ActionField actionField) {
		field = actionField;
		memberName = actionField.getField() != null ? actionField.getField() : actionField.getCode();
		getterNames = gettersForField(memberName);
	}

	public static Collection<String> gettersForField(String fieldName) {
		String[] fieldParts = fieldName.split("\\.");

		List<String> getters = new LinkedList<>();
		for (String partName : fieldParts) {
			getters.add(String.format("get%s%s", partName.substring(0, 1).toUpperCase(), partName.substring(1, partName.length())));
		}

		return getters;
	}

	@Override
	public String toString() {
		return String.format("%s (%s) (getters=%d)", field.getCode(), memberName, getterNames.size());
	}

	/**
	 * Разрешает ссылку BusinessObjectRef в объект.
	 * @param objectWithReference
	 * @return объект, на который указывает ссылка, или null
	 */
	abstract public Object getObjectRef(Object objectWithReference);

	public Object extractValue(Object from) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method m;

		Object result = from;
		for (String getterName : getGetterNames()) {

			// ссылка BusinessObjectRef разрешается в объект для всех геттеров, кроме getId
			if (result.getClass().getSimpleName().equals("BusinessObjectRef") && !getterName.equals("getId")) {
				Object resultNew = getObjectRef(result);
				if (resultNew == null) {
					log.warn("BusinessObject by referenceId does not exists!");
					result = null;
					break;
				}
				result = resultNew;
			}

			m = result.getClass().getMethod(getterName);

			result = m.invoke(result);


			if (result == null)
				break;
		}

		if ((result instanceof Set) && ((Set)result).size() > 0) {
			try {
				// набор объектов заменяется набором их id
				Set t = new HashSet<Long>();
				Class citem = ((Set)result).iterator().next().getClass();
				for(Object item : (Set)result) {
					t.add(citem.getMethod("getId").invoke(item));
				}
				result = t;
			}
			catch(Throwable t) {
				// если не получилось, то так и оставляем result
			}
		}
		else {
			if (result instanceof LocalDate) {
				result = result.toString();
			}
		}

		return result;
	}

	public ActionField getField() {
		return field;
	}

	public void setField(ActionField field) {
		this.field = field;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setGetterNames(Collection<String> getterNames) {
		this.getterNames = getterNames;
	}

	public String getMemberName() {
		return memberName;
	}

	public Collection<String> getGetterNames() {
		return getterNames;
	}
}
