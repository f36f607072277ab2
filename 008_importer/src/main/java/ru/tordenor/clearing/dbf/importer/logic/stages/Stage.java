package ru.tordenor.clearing.dbf.importer.logic.stages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;

/**
 * One pipeline step. It reads and fills the shared ResultContainer and reports its outcome as a
 * StageResult.
 */
public abstract class Stage {

    /**
     * getClass() gives each concrete stage a logger named after itself.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    public abstract StageResult process(ResultContainer resultContainer);

    /**
     * Если этап уже был пройден (COMPLETE) - этап не обрабатывается исходя из логики по умолчанию.
     * Чтобы этап обработать в случае того, что он был COMPLETE - переопределить метод skipCompleted
     * @return true, если пройденный (COMPLETE) этап нужно пропустить
     */
    public boolean skipCompleted() {
        return true;
    }
}
