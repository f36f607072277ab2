package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DOCXService} заполняет ключи в docx-шаблоне значениями по этим ключам из входного
 * Map<String, String> (ключ — значение)
 *
 * <p> По умолчанию ключи в шаблоне записываются в виде {@code ${ключ}}
 *
 * <p> В режиме проверки ключей (checkKeys) {@link DOCXService} возвращает ошибку, если не все ключи,
 * просканированные в docx шаблоне, присутствуют во входном Map
 *
 * <p> гибкость использования обеспечена переменной keyPattern, которую можно заменить в функции инициализации;
 * по умолчанию используется паттерн {@code \$\{.*?}}
 */
public class DOCXService {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Matches the shortest "${...}" span with the delimiters included, so map keys must carry "${"
     * and "}" too.
     */
    private final Pattern DEFAULT_KEY_PATTERN = Pattern.compile("\\$\\{.*?}");

    /**
     * Where a key was found: the run and the index of the text slot inside that run, so the value
     * can later be written back in place.
     */
    static class KeyPositionInDoc {
        public KeyPositionInDoc(String key, XWPFRun run, int pos) {
            this.key = key;
            this.run = run;
            this.pos = pos;
        }

        String key;
        XWPFRun run;
        int pos;
    }

    private List<KeyPositionInDoc> keyPositions = new LinkedList<>();

    private Pattern keyPattern = DEFAULT_KEY_PATTERN;
    private URL templateFile;
    private boolean initialized = false;

    /**
     * Perform DOCXService initialization
     *
     * @param keyPattern Pattern in regex for search keys marked by "${}" and other symbols
     * @param templateFile DOCX-template file
     * @return Initialization verdict
     */
    public boolean init(final URL templateFile, final String keyPattern) {
        // Cleared first, so a failed re-init leaves the service unusable instead of running on the
        // previous template.
        initialized = false;

        if (templateFile == null) {
            log.warn("Invalid templateFile {}", templateFile);
            return false;
        }
        this.templateFile = templateFile;

        log.debug("{} use template from {}", this.getClass().getSimpleName(), templateFile);

        // null selects the default pattern; a regex that does not compile fails init.
        if (keyPattern != null) {
            try {
                this.keyPattern = Pattern.compile(keyPattern);
            } catch (PatternSyntaxException e) {
                log.warn("Invalid keyPattern");
                return false;
            }
        } else {
            this.keyPattern = DEFAULT_KEY_PATTERN;
        }

        keyPositions = new LinkedList<>();

        initialized = true;
        return true;
    }

    /**
     * fill template and save to output file
     * If checkKeys=false: in template replace keys from <code>valuesMap</code> by corresponding <code>values</code>
     * If checkKeys=true: in addition check, that all keys from template
     * are present in <code>valuesMap</code>;
     * If verifying fail, print error message and return false
     *
     * @param outputFile       Output file, an existing file is overwritten
     * @param valuesMap        Map<String, String> key-value
     * @param checkKeys        enable key verifying between map and docx template
     * @throws Exception if the template can't be read or the output file can't be written
     *
     * @return True if saving was successful
     */
    public boolean insertValues(final File outputFile, final Map<String, String> valuesMap, final boolean checkKeys) throws Exception {

        if (!initialized) {
            log.warn("DOCXService not initialized");
            return false;
        }

        if (outputFile == null || outputFile.isDirectory()) {
            log.error("Can't open output file. Output file: {}", outputFile == null ? "null" : outputFile.getAbsolutePath());
            return false;
        }

        // The old file is removed before the template is read, so on any later failure the
        // previous output is already gone.
        if (outputFile.exists()) {
            log.warn("Output file {} exist and will be overwritten", outputFile.getAbsolutePath());
            boolean deleteOk = outputFile.delete();
            if (!deleteOk) {
                log.error("Can't delete file {}", outputFile.getAbsolutePath());
                return false;
            }
        }

        try (InputStream inputStream = templateFile.openStream()) {
            // The output file is created here, before the key check, so when the check fails an
            // empty file stays on disk.
            try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                XWPFDocument doc = new XWPFDocument(inputStream);
                // keys from previously processed documents must not be reused
                keyPositions = new LinkedList<>();
                // Headers and footers are not body elements, so keys there are neither collected
                // nor replaced.
                for (IBodyElement element : doc.getBodyElements()) {
                    if (element instanceof XWPFTable) {
                        XWPFTable table = (XWPFTable) element;
                        collectKeysFromTable(table);
                    } else if (element instanceof XWPFParagraph) {
                        XWPFParagraph paragraph = (XWPFParagraph) element;
                        collectKeysFromParagraph(paragraph);
                    }
                }

                // Map entries that the template never uses do not fail the check; only template
                // keys missing from the map do.
                if (checkKeys) {
                    List<String> notPresentInMap = new LinkedList<>();
                    boolean checkOk =  checkIntersection(valuesMap, notPresentInMap);
                    if (checkOk) {
                        // OK, all keys used in template document are present in user map, go next step
                    } else {
                        log.error("Can't insert values in file {}. Keys not in map: {}.",
                                templateFile.toExternalForm(), String.join(", ", notPresentInMap));
                        return false;
                    }
                } // endif checkKeys

                insertValues(valuesMap);
                doc.write(outputStream);
            }
        }
        return true;
    }

    /**
     * Returns true when every template key is in the map; otherwise appends the missing keys to
     * notPresentInMap, if given. Example: template keys {a, b} and map keys {a, c} give
     * intersection [a], size 1 against 2, so b is reported.
     */
    private boolean checkIntersection(Map<String, String> valuesMap, List<String> notPresentInMap) {
        Set<String> keysFromMap = valuesMap.keySet();
        Set<String> keysFromFile = keyPositions.stream().map(keyPosition -> keyPosition.key).collect(Collectors.toSet());
        // all template keys are present in the map if the intersection has the size of the template key set
        List<String> intersection = keysFromMap.stream().filter(keysFromFile::contains).collect(Collectors.toList());
        if (intersection.size() == keysFromFile.size()) {
            return true;
        }
        List<String> notPresent = new LinkedList<>(keysFromFile);
        notPresent.removeAll(intersection);

        if (notPresentInMap != null) {
            notPresentInMap.addAll(notPresent);
        }

        return false;
    }

    /**
     * Keys with no value, absent or null, stay in the document as written.
     */
    private void insertValues(Map<String, String> valuesMap) {
        for (KeyPositionInDoc keyPosition : keyPositions) {
            String key = keyPosition.key;
            String valueFromMap = valuesMap.get(key);
            // avoid NPE in output
            if (valueFromMap == null) {
                continue;
            }
            // A key found several times yields several positions; once the first replacement is
            // done, later entries for the same slot find nothing left to change.
            XWPFRun xwpfRun = keyPosition.run;
            int pos = keyPosition.pos;
            String srcText;

            // replace key to value (all occurrences of the key in the current run)
            srcText = xwpfRun.getText(pos);
            xwpfRun.setText(srcText.replace(key, valueFromMap), pos);
        } // next key
    }

    /**
     * Recurses into tables nested in cells, so keys at any depth are collected.
     */
    private void collectKeysFromTable(XWPFTable srcTable) {
        for (XWPFTableRow row : srcTable.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) {
                for (IBodyElement element : cell.getBodyElements()) {
                    if (element instanceof XWPFTable) {
                        XWPFTable table = (XWPFTable) element;
                        collectKeysFromTable(table);
                    } else if (element instanceof XWPFParagraph) {
                        XWPFParagraph paragraph = (XWPFParagraph) element;
                        collectKeysFromParagraph(paragraph);
                    }
                }
            }
        }
    }

    /**
     * Collects key positions in one paragraph. A key split across several runs is rebuilt so that
     * one run holds the whole key, and that run is recorded.
     */
    private void collectKeysFromParagraph(XWPFParagraph paragraph) {
        XWPFRun runForConcat = null;
        int first = 0;
        boolean finded = false;
        String currText = "";
        String concatText = "";
        boolean needConcat = false;
        String key;
        List<XWPFRun> runs = paragraph.getRuns();

        RUNSloop:
        for(XWPFRun run : runs) {
            finded = false;
            try {
                int currPos;
                // Caps the number of text slots read per run.
                final int MAX_POSITION = 128;   // max count of Text instances in one run for search 'interested' keyword
                POSloop:
                for (currPos = 0; currPos < MAX_POSITION; ++currPos) {
                    currText = run.getText(currPos);
                    if (currText == null) {
                        break POSloop;
                    }

                    // get reference to Matcher object;
                    Matcher m = this.keyPattern.matcher(currText);
                    while (m.find()) {
                        finded = true;
                        key = m.group();
                        keyPositions.add(new KeyPositionInDoc(key, run, currPos));
                    }

                    // needConcat persists across runs: once a slot holds "${" without a full
                    // match, text is accumulated until a slot contains "}".
                    if (needConcat) {
                        concatText = concatText + currText;
                        if (currText.contains("}")) {
                            String[] strAr = new String[3];
                            // The literal "${" and "}" are used here whatever keyPattern is set.
                            int start = concatText.indexOf("${");
                            int end = concatText.indexOf("}", start) + 1;
                            strAr[0] = concatText.substring(0, start);
                            strAr[1] = concatText.substring(start, end);
                            strAr[2] = concatText.substring(end, concatText.length());
                            int last = runs.indexOf(run);
                            // With three or more runs, the run at first gets the text before the
                            // key, the next run the whole key, the third the rest; any further runs
                            // up to the current one are emptied. With two runs, the first gets the
                            // text before the key and the key, the second the rest.
                            for(int i = first; i <= last; i++) {
                                if (last - first == 1) {
                                    if (i == first) {
                                        runs.get(i).setText(strAr[0] + strAr[1], 0);
                                        keyPositions.add(new KeyPositionInDoc(strAr[1], runs.get(i), 0));
                                    } else {
                                        runs.get(i).setText(strAr[2], 0);
                                    }
                                } else if(i - first < 3) {
                                    runs.get(i).setText(strAr[i-first], 0);
                                    if (i - first == 1) {
                                        // Recorded at slot 0, the slot the key was just written
                                        // to.
                                        keyPositions.add(new KeyPositionInDoc(runs.get(i).getText(0), runs.get(i), 0));
                                    }
                                } else {
                                    runs.get(i).setText("",0);
                                }
                            }
                            currText = strAr[2];
                            // If the remainder starts another key, accumulation restarts from the
                            // current run.
                            if (currText.contains("${")) {
                                needConcat = true;
                                concatText = currText;
                                first = runs.indexOf(run);
                            } else {
                                needConcat = false;
                                concatText = "";
                                first = 0;
                            }
                        }
                    } else if (currText.contains("${") && !finded) {
                        needConcat = true;
                        concatText = currText;
                        first = runs.indexOf(run);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // ошибка IndexOutOfBoundsException возникает когда run.getText(currPos)
                // не находит следующий участок с текстом (человекочитаемым текстовым паттерном)
            }
        }
    }
}
