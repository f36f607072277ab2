/*
 * Groups execution deposits by the clearing category of their company, then splits each category
 * into per-company batches ordered by ascending company id. Categories I, V and B come first, in
 * that order, and any other category follows in the order of the intermediate map; the
 * LinkedHashMap keeps that order for the caller. Batches in V and B are then sorted in place by
 * trade side, with a tie-breaker. The category lookup is an injected function, and it must be set
 * before sortExecutionDeposit is called.
 */
package ru.tordenor.clearing.service.order;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class ExecutionDepositSorter {


  /**
   * Maps a company id to its clearing category. sortExecutionDeposit calls it once per deposit.
   */
  private Function<Long, ClearingCategory> clearingMemberCategoryProvider;

  @Autowired
  public void setClearingMemberCategoryProvider(Function<Long, ClearingCategory> clearingMemberCategoryProvider) {
    this.clearingMemberCategoryProvider = clearingMemberCategoryProvider;
  }

  public LinkedHashMap<ClearingCategory, List<List<ExecutionDeposit>>> sortExecutionDeposit(Collection<ExecutionDeposit> execDeposits) {
    // Collectors.groupingBy rejects null keys, so the provider must return a category for every
    // company in the input.
    Map<ClearingCategory, List<ExecutionDeposit>> categoryGrouping =
            execDeposits.stream()
                    .map(executionDeposit -> {
                      ClearingCategory category = clearingMemberCategoryProvider.apply(executionDeposit.getCompanyId());
                      return new Pair<>(category, executionDeposit);
                    })
                    .collect(Collectors.groupingBy(Pair::getFirst, Collectors.mapping(Pair::getSecond, Collectors.toList())));

    LinkedHashMap<ClearingCategory, List<List<ExecutionDeposit>>> byCategoryByCompany = new LinkedHashMap<>();

    Consumer<ClearingCategory> takeByClearingCategoryAndSortByCompanyId = clearingCategory -> {
      // Removing the entry means a category handled by one of the fixed calls below is not seen
      // again in the later pass over the remaining keys.
      List<ExecutionDeposit> wrappers = categoryGrouping.remove(clearingCategory);
      if (wrappers != null) {
        List<List<ExecutionDeposit>> batches = wrappers.stream()
                .collect(Collectors.groupingBy(ExecutionCommon::getCompanyId))
                .entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .toList();
        byCategoryByCompany.put(clearingCategory, batches);
      }
    };

    takeByClearingCategoryAndSortByCompanyId.accept(ClearingCategory.I);
    takeByClearingCategoryAndSortByCompanyId.accept(ClearingCategory.V);
    takeByClearingCategoryAndSortByCompanyId.accept(ClearingCategory.B);

    // The keys are copied because the consumer removes entries from categoryGrouping; iterating
    // its live key set during those removals would throw ConcurrentModificationException.
    List.copyOf(categoryGrouping.keySet()).forEach(takeByClearingCategoryAndSortByCompanyId);

    // Each company batch is sorted in place. A category with no deposits is skipped.
    BiConsumer<ClearingCategory, Comparator<ExecutionDeposit>> additionalSorting = (clearingCategory, comparator) -> {
      List<List<ExecutionDeposit>> allExecDepositsForCategory = byCategoryByCompany.get(clearingCategory);
      if (allExecDepositsForCategory != null) {
        allExecDepositsForCategory.forEach(singleCompanyBatch -> singleCompanyBatch.sort(comparator));
      }
    };

    // EXECUTION DEPOSITS FOR COMPANIES WITH ClearingCategory.V should be executed in order - firstly SELL, then BUY
    additionalSorting.accept(ClearingCategory.V, firstSellThenBuy.thenComparing(ExecutionDeposit::getFirstLegAmount));

    // EXECUTION DEPOSITS FOR COMPANIES WITH ClearingCategory.B
    // зачисляем в порядке: сначала BUY, потом SELL, и только потом сортировка по exchangeExecutionId
    additionalSorting.accept(ClearingCategory.B, firstBuyThenSell.thenComparing(ExecutionCommon::getExchangeExecutionId));
    // The map holds only categories that had deposits. It may be empty.
    return byCategoryByCompany;
  }

  /**
   * SELL ranks 0 and BUY ranks 1; a side key that maps to no MoneyFlowSide, or any other side,
   * goes last. With the first-leg amount as tie-breaker, SELL 50, BUY 5 and SELL 10 sort to SELL
   * 10, SELL 50, BUY 5.
   */
  public static Comparator<ExecutionDeposit> firstSellThenBuy = Comparator.comparing(wrapper -> {
    MoneyFlowSide side = IEnumKey.getEnumByKey(MoneyFlowSide.class, wrapper.getSide());
    if (side == null) {
      return Integer.MAX_VALUE;
    }
    return switch (side) {
      case BUY -> 1;
      case SELL -> 0;
      default -> Integer.MAX_VALUE;
    };
  });


  /**
   * The mirror of firstSellThenBuy: BUY ranks 0, SELL ranks 1, and unknown sides go last.
   */
  public static Comparator<ExecutionDeposit> firstBuyThenSell = Comparator.comparing(wrapper -> {
    MoneyFlowSide side = IEnumKey.getEnumByKey(MoneyFlowSide.class, wrapper.getSide());
    if (side == null) {
      return Integer.MAX_VALUE;
    }
    return switch (side) {
      case BUY -> 0;
      case SELL -> 1;
      default -> Integer.MAX_VALUE;
    };
  });


}
