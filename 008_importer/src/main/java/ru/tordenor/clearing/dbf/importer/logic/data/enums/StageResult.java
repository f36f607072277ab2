package ru.tordenor.clearing.dbf.importer.logic.data.enums;

/**
 * Обрабатываемые статусы по этапам
 */
public enum  StageResult {
	OK,		// продолжаем обрабатывать
	ERROR,	// фатальная ошибка, обработка этого файла завершена
	/**
	 * Processor treats ERROR and COMPLETE alike as final.
	 */
	COMPLETE; // успешная обработка всей цепочки
}
