/*
 * Maps the CODE and NAME columns of a dictionary row onto a new object from a supplied factory, so
 * one mapper class serves every AbstractDictionary subtype. The static factories bind it to the
 * allowed, registry-status and session-type dictionaries, and RegistryLoader uses the last two.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.function.Supplier;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.AbstractDictionary;
import ru.tordenor.clearing.registry.reports.bean.AllowedDictionary;
import ru.tordenor.clearing.registry.reports.bean.RegistryStatusDictionary;
import ru.tordenor.clearing.registry.reports.bean.SessionTypeDictionary;

public class ADictionaryRowMapper<T extends AbstractDictionary> implements RowMapper<T> {

    protected final Supplier<T> objectCreator;

    public ADictionaryRowMapper(Supplier<T> objectCreator) {
        // A null supplier fails here, at construction, rather than on the first row.
        this.objectCreator = Objects.requireNonNull(objectCreator);
    }

    @Override
    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
        // With the ::new suppliers from the factories, each row gets its own object.
        T registryStatusDictionary = objectCreator.get();
        // getString yields null for SQL NULL, so code and name may be null.
        registryStatusDictionary.setCode(rs.getString ("CODE"));
        registryStatusDictionary.setName(rs.getString ("NAME"));

        return registryStatusDictionary;
    }

    public static ADictionaryRowMapper<AllowedDictionary> forAllowedDictionary() {
        return new ADictionaryRowMapper<>(AllowedDictionary::new);
    }

    public static ADictionaryRowMapper<RegistryStatusDictionary> forRegistryStatusDictionary() {
        return new ADictionaryRowMapper<>(RegistryStatusDictionary::new);
    }

    public static ADictionaryRowMapper<SessionTypeDictionary> forSessionTypeDictionary() {
        return new ADictionaryRowMapper<>(SessionTypeDictionary::new);
    }

}
