/*
 * Provides a function from company id to ClearingCategory, backed by the
 * Map_ClearingMemberCategory grid map. The map is obtained once, when this configuration is
 * created, and is queried on every call.
 */
package ru.tordenor.clearing.config;

import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Configuration
public class SortingConfig {

	private final Imdg<ClearingMemberCategory> clearingCategoryImdg;

	@Autowired
	public SortingConfig(ImdgProvider imdgProvider) {
		clearingCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
	}

	@Bean
	public Function<Long, ClearingCategory> clearingMemberCategoryProvider() {
		return companyId -> {
			// If no record matches the company id and null comes back,
			// the category is Undefined.
			ClearingMemberCategory category = clearingCategoryImdg.getFirstObjectByFieldValues(Map.of("companyId", companyId));
			if (category == null) {
				return ClearingCategory.Undefined;
			}
			// The stored key of the first matching record is turned into the enum through
			// IEnumKey.getEnumByKey. If several records share a companyId, only the first one
			// returned is used.
			return IEnumKey.getEnumByKey(ClearingCategory.class, category.getClearingMemberCategory());
		};
	}
}
