/*
 * Exposes four named suppliers of market codes, each filtering the Map_Market grid map by a
 * section and a market type. Each supplier loads its list on the first get call and returns that
 * same list afterwards, so codes added to the grid later are not seen.
 */
package ru.tordenor.clearing.config;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.misc.Market;
import ru.tordenor.platform.enumeration.MarketType;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class MarketCodesBySessionConfig {

	@Bean(name = "marketCodesForBn")
	public Supplier<List<String>> marketCodesForBn(ImdgProvider imdgProvider) {
		return new MarketCodesProvider(imdgProvider, Section.FOND, MarketType.PRMR);
	}

	@Bean(name = "marketCodesForT0")
	public Supplier<List<String>> marketCodesForT0(ImdgProvider imdgProvider) {
		return new MarketCodesProvider(imdgProvider, Section.FOND, MarketType.SCND);
	}

	@Bean(name = "marketCodesForCurr")
	public Supplier<List<String>> marketCodesForCurr(ImdgProvider imdgProvider) {
		return new MarketCodesProvider(imdgProvider, Section.CURR, MarketType.SCND);
	}

	@Bean(name = "marketCodesForT0Primary")
	public Supplier<List<String>> marketCodesForT0Primary(ImdgProvider imdgProvider) {
		// This bean uses the same filter as marketCodesForBn, but it is a separate instance with
		// its own cache.
		return new MarketCodesProvider(imdgProvider, Section.FOND, MarketType.PRMR);
	}

	private static class MarketCodesProvider implements Supplier<List<String>> {
		/**
		 * Double-checked locking: the volatile field makes a list assigned under the lock visible
		 * to threads that skip the lock. Only one thread loads; the others wait and then reuse its
		 * result.
		 */
		private volatile List<String> codes;
		private final Object lock = new Object();

		private final ImdgProvider imdgProvider;
		private final Section section;
		private final MarketType marketType;

		public MarketCodesProvider(ImdgProvider imdgProvider, Section section, MarketType marketType) {
			this.imdgProvider = imdgProvider;
			this.section = section;
			this.marketType = marketType;
		}

		@Override
		public List<String> get() {
			if (codes == null) {
				synchronized (lock) {
					if (codes == null) {
						// Blocks until the grid is available, so the first get call can stall
						// while the grid client starts. If loading throws, codes stays null and
						// the next call retries.
						imdgProvider.waitAvailable();
						Imdg<Market> marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
						Collection<Market> markets = marketImdg.getCollectionObjectsByFieldValues(
								Map.of("section", section.getKey(), "marketType", marketType.getKey())
						);
						// An empty match gives an empty list, which is cached like any other
						// result; a code shared by several markets appears once.
						codes = markets.stream().map(Market::getCode).distinct().collect(Collectors.toList());
					}
				}
			}
			return codes;
		}
	}
}
