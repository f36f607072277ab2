/*
 * Base for the per-entity converters that turn one entity into a DBF row and describe that row's
 * field layout. Each subclass supplies three things in matching column order: the values, the
 * header fields, and a per-row currency. canProcessing lets a caller choose the converter whose
 * bound class is exactly the entity's class. The protected helpers normalise values before they
 * are written.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.CurrencyCode;

public abstract class DFConverter<T extends TordenorObjectBase> {
	/**
	 * Fixed currency returned by converters whose tables carry no currency column.
	 */
	public static final String ruCurrency = CurrencyCode.RUB.getKey();

	public Class<T> clazz;

	public DFConverter(Class<T> clazz) {
		this.clazz = clazz;
	}

	public abstract Object[] toObjectArray(T entity);

	public abstract DBFField[] getDBFHeaders();

	public abstract String getCurrency(T entity);


	/**
	 * Converts Instant to Timestamp, LocalDate to java.sql.Date and LocalTime to java.sql.Time.
	 * Any other value, including null, is returned unchanged.
	 */
	protected Object typeMatch(Object src) {
		if (src instanceof Instant srcInstant) {
			return Timestamp.from(srcInstant);
		} else if (src instanceof LocalDate srcLocalDate) {
			return Date.valueOf(srcLocalDate);
		} else if (src instanceof LocalTime srcLocalTime) {
			return Time.valueOf(srcLocalTime);
		}
		return src;
	}

	protected Long convertStrToLong(String s) {
		if (s == null) {
			return null;
		}
		// A non-numeric string throws NumberFormatException.
		return Long.valueOf(s);
	}

	protected BigDecimal convertStrToBigDecimal(String s) {
		if (s == null) {
			return null;
		}
		// setScale(0) without a rounding mode only drops zero fractions. "12.00" gives 12, but
		// "12.50" throws ArithmeticException because rounding would be needed.
		return new BigDecimal(s).setScale(0);
	}

	public boolean canProcessing(TordenorObjectBase entity) {
		// Equality is exact, so an instance of a subclass of clazz is not accepted.
		return entity.getClass().equals(clazz);
	}
}
