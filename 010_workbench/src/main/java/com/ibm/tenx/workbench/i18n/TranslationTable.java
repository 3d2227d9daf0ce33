/*
 * Shows every phrase key as a row with one editable text column per language, and writes the edits
 * back to the resource bundles. The constructor takes its languages from the
 * ResourceBundle_xx.properties files in the META-INF directory plus a fixed set, loads each file
 * into _propsByLanguage, then builds one PhraseRow per key. Each row creates a text box for a
 * language cell the first time it is displayed and keeps it. doSave therefore reads typed values
 * from those boxes and falls back to the loaded properties for cells never shown. Saving writes
 * one bundle per loaded language through PhraseDefinitionTable.updateResourceBundle.
 */
package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.InlineStyle;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.GenerateResourceBundleAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

class TranslationTable extends Table
{
    /**
     * Loaded bundle contents keyed by language code. Every language column has an entry, empty
     * when its file is absent, so getText can look one up without a null check.
     */
    private Map<String, Properties> _propsByLanguage = new HashMap<String, Properties>();

    TranslationTable()
    {
        this(Workbench.getMetadataRepository());
    }

    TranslationTable(MetadataRepository repository)
    {
        super(Table.Actions.NONE, true);
        // the text boxes in the cells must be found when the browser sends what was typed
        setCacheRows(true);

        // Without either directory the table shows only a fatal error and returns before any
        // column, row or button is added.
        if (WorkbenchProperties.getSourceDirectory() == null)
        {
            showFatalError(WorkbenchMessages.SOURCE_DIRECTORY_NOT_SET);
            return;
        }

        if (WorkbenchProperties.getMetaInfDirectory() == null)
        {
            showFatalError(WorkbenchMessages.META_INF_DIRECTORY_NOT_SET);
            return;
        }
        
        addColumn("key", WorkbenchMessages.KEY);
        File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());

        List<Locale> locales = new ArrayList<Locale>();
        populateResourceBundleLocales(metaInf, locales);
        for (Locale locale : locales)
        {
            loadProperties(metaInf, locale);
            addColumn(locale.getLanguage(), locale.getDisplayLanguage());
        }

        List<PhraseRow> rows = new ArrayList<PhraseRow>();
        // Every key gets a row. A key is editable in English only when it appears in the list
        // fetched with true but not in the one fetched with false.
        List<String> allKeys = GenerateResourceBundleAction.getKeys(repository, true);
        List<String> recognizedKeys = GenerateResourceBundleAction.getKeys(repository, false);
        for (String key : allKeys)
        {
            boolean englishEditable = !recognizedKeys.contains(key);
            rows.add(new PhraseRow(this, key, englishEditable));
        }
        setRows(rows);

        setOrderBy("key");

        Button save = new Button(UIMessages.SAVE);
        save.addActionListener(new ActionListener()
        {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
                doSave();
            }
        });
        save.setStandard(true);
        addActionLeft(save);

        addActionLeft(new GenerateResourceBundleAction());
    }

    /**
     * Fills locales from files named ResourceBundle_<code>.properties, skipping the template
     * bundle and any language the JVM has no installed locale for, then adds French, Italian,
     * German and Spanish if they are missing. For example, ResourceBundle_fr.properties gives fr,
     * which is installed, so French is added once and the later check skips it. A name that
     * I18nUtil cannot parse makes the call throw. The list is sorted by display name in the
     * default locale, and English is then moved, or added, to the front.
     */
    protected static void populateResourceBundleLocales(File metaInf, List<Locale> locales)
    {
        List<String> languageCodes = new ArrayList<String>();
        if (metaInf.exists())
        {
            File[] listing = metaInf.listFiles();
            if (listing != null)
            {
                for (File f : listing)
                {
                    String name = f.getName();
                    if (name.startsWith("ResourceBundle_") &&
                            name.endsWith(".properties"))
                    {
                        Locale locale = I18nUtil.getLocaleFromResourceFileName(name);
                        if (!locale.getLanguage().equals("template"))
                        {
                            if (I18nUtil.isLocaleLanguageInAvailableLocaleList(locale))
                            {
                                locales.add(locale);
                                languageCodes.add(locale.getLanguage());
                            }
                        }
                    }
                }
            }
        }
        if (!languageCodes.contains(Locale.FRENCH.getLanguage()))
        {
            languageCodes.add(Locale.FRENCH.getLanguage());
            locales.add(Locale.FRENCH);
        }
        if (!languageCodes.contains(Locale.ITALIAN.getLanguage()))
        {
            languageCodes.add(Locale.ITALIAN.getLanguage());
            locales.add(Locale.ITALIAN);
        }
        if (!languageCodes.contains(Locale.GERMAN.getLanguage()))
        {
            languageCodes.add(Locale.GERMAN.getLanguage());
            locales.add(Locale.GERMAN);
        }
        if (!languageCodes.contains("es"))
        {
            languageCodes.add("es");
            locales.add(new Locale("es"));
        }

        Collections.sort(locales, new Comparator<Locale>()
        {
            @Override
            public int compare(Locale locale1, Locale locale2)
            {
                return locale1.getDisplayName().compareTo(locale2.getDisplayName());
            }
        });
        // new Locale("en") equals Locale.ENGLISH, so a scanned English bundle is removed here and
        // English ends up exactly once, first.
        if (locales.contains(Locale.ENGLISH))
        {
            locales.remove(Locale.ENGLISH);
        }
        locales.add(0, Locale.ENGLISH);
    }

    /**
     * Returns null when the key is absent from that language's bundle; doSave turns null into an
     * empty string.
     */
    private String getText(String language, String key)
    {
        return _propsByLanguage.get(language).getProperty(key);
    }

    private void loadProperties(File metaInf, Locale locale)
    {
        // The file name comes from the language code alone, so the English column reads
        // ResourceBundle_en.properties.
        File f =
                new File(metaInf, "ResourceBundle_" +
                        locale.getLanguage() + ".properties");

        Properties props = new Properties();
        if (f.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(fis);
                // the bundles are written in UTF-8 (PhraseDefinitionTable.updateResourceBundle)
                props.load(new InputStreamReader(bis, "UTF-8"));
                bis.close();
                fis.close();
            }
            catch (FileNotFoundException e)
            {
                throw new BaseRuntimeException(e);
            }
            catch (IOException e)
            {
                throw new BaseRuntimeException(e);
            }
        }

        _propsByLanguage.put(locale.getLanguage(), props);
    }

    /**
     * In read-only mode nothing is written. Otherwise each loaded language gets a fresh Properties
     * holding every row key with its trimmed text, or an empty string, so keys missing from a
     * bundle are written as empty entries. A language that fails shows an error dialog and the
     * loop goes on to the next one.
     */
    private void doSave()
    {
        if (Workbench.isReadOnly())
        {
            new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
                    .setVisible(true);
            return;
        }

        for (String language : _propsByLanguage.keySet())
        {
            Properties props = new Properties();
            for (TableRow row : getRows())
            {
                String key = row.getKey();
                String text = ((PhraseRow)row).getText(language);
                if (text == null)
                {
                    text = "";
                }
                else
                {
                    text = text.trim();
                }
                props.setProperty(key, text);
            }

            try
            {
                PhraseDefinitionTable.updateResourceBundle(new Locale(language), props, null);
            }
            catch (BaseException e)
            {
                new ErrorDialog(e).setVisible(true);
            }
        }

        Acknowledgement.show(UIMessages.CHANGES_SAVED);
    }

    /**
     * Both fetch variants throw; this table's rows come only from the setRows call in the
     * constructor.
     */
    public TableData fetch(TableDataRequest request) throws BaseException
    {
        throw new UnsupportedOperationException();
    }

    public TableData fetch(List<String> keys)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * One phrase key. Its text boxes are created lazily per language and reused, so what the user
     * typed survives re-rendering and is what doSave reads.
     */
    private static final class PhraseRow implements TableRow
    {
        private TranslationTable _table;
        private String _key;
        private Map<String, TextBox> _textBoxesByLanguage;
        private boolean _englishEditable;

        private PhraseRow(TranslationTable table, String key, boolean englishEditable)
        {
            _table = table;
            _key = key;
            _englishEditable = englishEditable;
        }

        @Override
        public String getKey()
        {
            return _key;
        }

        /**
         * Prefers the cell's text box, which holds either the edits or the loaded text, and falls
         * back to the loaded bundle when that column was never rendered.
         */
        private String getText(String language)
        {
            if (_textBoxesByLanguage != null)
            {
                TextBox tb = _textBoxesByLanguage.get(language);
                if (tb != null)
                {
                    return tb.getValue();
                }
            }

            return _table.getText(language, _key);
        }

        @Override
        public Object getValue(String columnName)
        {
            // The key column shows a label allowed to break anywhere, so long dotted keys wrap.
            if (columnName.equals("key"))
            {
                Label l = new Label(_key);
                l.setStyle(new InlineStyle("word-break: break-all;"));
                return l;
            }

            if (_textBoxesByLanguage == null)
            {
                _textBoxesByLanguage = new HashMap<String, TextBox>();
            }

            TextBox tb = _textBoxesByLanguage.get(columnName);
            if (tb == null)
            {
                tb = new TextBox();
                tb.setValue(_table.getText(columnName, _key));
                _textBoxesByLanguage.put(columnName, tb);
            }

            // The text box is still created and cached above. In read-only mode, or for English on
            // a recognized key, its value is shown as plain text instead of the editable box.
            if (Workbench.isReadOnly() || (columnName.equals("en") && !_englishEditable))
            {
                return tb.getValue();
            }

            return tb;
        }

        /**
         * Names are "key" plus the languages whose cells have been rendered, in sorted order.
         */
        public Set<String> nameSet()
        {
            Set<String> names = new TreeSet<String>();
            names.add("key");
            if (_textBoxesByLanguage != null)
            {
                names.addAll(_textBoxesByLanguage.keySet());
            }
            return names;
        }

        @Override
        public String toString()
        {
            return _key;
        }
    }
}
