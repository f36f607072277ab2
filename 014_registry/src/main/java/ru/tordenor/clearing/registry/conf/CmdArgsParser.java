/*
 * Builds the reporting period from the --startDate and --endDate options, both in dd.MM.yyyy
 * format, matching option names without regard to case. A missing value is filled from defaults,
 * and the result is then checked so that the start never falls after the end. Each parse or
 * validation problem surfaces as a CmdArgsParserException with a message for the user.
 */
package ru.tordenor.clearing.registry.conf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;

import org.springframework.boot.ApplicationArguments;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.PeriodProperties;
import ru.tordenor.clearing.registry.exceptions.CmdArgsParserException;

@Component
public class CmdArgsParser {
    private final ApplicationArguments applicationArguments;
    public final String START_DATE_OPTION = "startDate";
    public final String END_DATE_OPTION = "endDate";

    public CmdArgsParser(ApplicationArguments applicationArguments) {
        this.applicationArguments = applicationArguments;
    }

    public PeriodProperties parsePeriodProperties() {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");

        Set<String> optionNames = applicationArguments.getOptionNames();

        PeriodProperties periodProperties = new PeriodProperties();

        // Option names come as a set, so repeating --startDate produces one name with several
        // values, which the size check below rejects. The "more than one" check only fires for
        // names that differ in case, such as startDate and STARTDATE.
        for (String option : optionNames) {
            if (option.equalsIgnoreCase(START_DATE_OPTION)) {
                if (periodProperties.getStartDate() != null) {
                    throw new CmdArgsParserException("Более одной опции --start");
                }

                List<String> optionValues = applicationArguments.getOptionValues(option);
                // A bare --startDate with no value yields an empty list and fails here as well.
                if (optionValues.size() != 1) {
                    throw new CmdArgsParserException("Для опции --startDate должно быть указано одно значение в формате ДД.ММ.ГГГГ");
                }

                String startDateStr = optionValues.iterator().next();
                try {
                    LocalDate startDate = LocalDate.parse(startDateStr, dateFormatter);
                    periodProperties.setStartDate(startDate);
                } catch (Exception e) {
                    throw new CmdArgsParserException("Опция --startDate должна быть указана в формате ДД.ММ.ГГГГ");
                }
            }

            if (option.equalsIgnoreCase(END_DATE_OPTION)) {
                if (periodProperties.getEndDate() != null) {
                    throw new CmdArgsParserException("Более одной опции --end");
                }

                List<String> optionValues = applicationArguments.getOptionValues(option);
                if (optionValues.size() != 1) {
                    throw new CmdArgsParserException("Для опции --endDate должно быть указано одно значение в формате ДД.ММ.ГГГГ");
                }

                String endDateStr = optionValues.iterator().next();
                try {
                    LocalDate endDate = LocalDate.parse(endDateStr, dateFormatter);
                    periodProperties.setEndDate(endDate);
                } catch (Exception e) {
                    throw new CmdArgsParserException("Опция --endDate должна быть указана в формате ДД.ММ.ГГГГ");
                }
            }
        }

        // With neither option given, the period is today only.
        if (periodProperties.getStartDate() == null && periodProperties.getEndDate() == null) {
            periodProperties.setStartDate(LocalDate.now());
            periodProperties.setEndDate(LocalDate.now());
        }

        // With only a start date, the period covers that single day. With only an end date, the
        // start stays null and validation rejects it.
        if (periodProperties.getEndDate() == null) {
            periodProperties.setEndDate(periodProperties.getStartDate());
        }

        validatePeriodProperties(periodProperties);

        return periodProperties;
    }

    /**
     * Equal start and end dates pass, since only a start after the end is an error.
     */
    public void validatePeriodProperties( PeriodProperties periodProperties) throws CmdArgsParserException {
        if (periodProperties.getStartDate() == null) {
            throw new CmdArgsParserException("Дата startDate должна быть указана.");
        }
        if (periodProperties.getEndDate() == null) {
            throw new CmdArgsParserException("Дата endDate должна быть указана.");
        }
        if (periodProperties.getStartDate().isAfter(periodProperties.getEndDate())) {
            throw new CmdArgsParserException("Дата startDate=" + periodProperties.getStartDate() + " должна быть до endDate=" + periodProperties.getEndDate());
        }
    }
}
