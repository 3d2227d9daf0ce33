/*
 * Builds the Translations module: a tab panel holding a phrases view, a message class table and a
 * cross-language translation table. The phrases view is a west-side tab panel with one tab per
 * message class, framework classes included, followed by a final uncategorized tab. Each of these
 * tabs hands either its message class or a list of key prefixes to PhraseDefinitionTable. The
 * phrases view rebuilds all its tabs from the repository whenever a message class is created or
 * deleted, or when an update brings in a class name it has not yet shown.
 */
package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MessageClassDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.codegen.GenerateResourceBundleAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content for the Translations module in the Workbench.
 */
public class TranslationSubmodule extends Module
{
    public TranslationSubmodule()
    {
        super(WorkbenchMessages.TRANSLATIONS);
        setIcon(IconDefinition.CHAT_IM);
    }

    @Override
    protected Component createContent()
    {
        TabPanel tabPanel = new TabPanel();
        tabPanel.add(new PhrasesTab());
        tabPanel.add(new MessageClassesTab());
        tabPanel.add(new TranslationsTab());
        return tabPanel;
    }

    private static final class MessageClassesTab extends Tab
    {
        private MessageClassesTab()
        {
            super(WorkbenchMessages.MESSAGE_CLASSES);
        }

        @Override
        protected Component createContent()
        {
            return new MessageClassDefinitionTable();
        }
    }

    private static final class PhrasesTab extends Tab
    {
        private PhrasesTab()
        {
            super(WorkbenchMessages.PHRASES);
        }

        @Override
        protected Component createContent()
        {
            return new PhrasesContent();
        }
    }

    private static final class PhrasesContent extends TabPanel implements MetadataListener
    {
        /**
         * Class names of every message class tab built by the last refresh; metadataUpdated
         * compares against this list to decide whether a rebuild is needed.
         */
        private List<String> _classNamesAdded;

        private PhrasesContent()
        {
            super(TabPanel.TabOrientation.WEST);
            _classNamesAdded = new ArrayList<String>();
            refresh();
        }

        /**
         * Rebuilds from scratch, so removing all tabs and clearing the added names first keeps
         * deleted classes from lingering. Every class that gets a tab contributes its class name
         * plus a dot as a prefix, and entity and validator identifiers contribute prefixes too.
         * For example, a class named com.x.Msgs yields the prefix com.x.Msgs. so that its keys
         * stay off the uncategorized tab.
         */
        private void refresh()
        {
            removeAll();
            _classNamesAdded.clear();
            List<MessageClassDefinition> messageClasses = new ArrayList<MessageClassDefinition>();
            List<String> prefixesToIgnore = new ArrayList<String>();

            for (Class<?> c : GenerateResourceBundleAction.getFrameworkClasses())
            {
                // Framework classes have no stored definition, so one is built in memory with the
                // class's name and a label derived from its simple name; nothing here saves it.
                MessageClassDefinition messageClass =
                        new MessageClassDefinition(Workbench.getMetadataRepository());
                messageClass.setClassName(c.getName());
                messageClass.setName(StringUtil.createLabel(c.getSimpleName()).translate());
                messageClasses.add(messageClass);
                prefixesToIgnore.add(c.getName() + '.');
            }

            for (MessageClassDefinition messageClass : Workbench.getMetadataRepository()
                    .getMessageClasses())
            {
                messageClasses.add(messageClass);
                prefixesToIgnore.add(messageClass.getClassName() + '.');
            }

            for (EntityDefinition entityDefn : Workbench.getMetadataRepository().getEntities())
            {
                prefixesToIgnore.add(entityDefn.getIdentifier().getId() + '.');
            }

            for (ValidatorDefinition validatorDefn : Workbench.getMetadataRepository()
                    .getValidators())
            {
                prefixesToIgnore.add(validatorDefn.getIdentifier().getId() + '.');
            }

            // Keys starting with NONE are left out of the uncategorized tab as well
            prefixesToIgnore.add("NONE");

            // Sorting uses MessageClassDefinition's natural order, so framework and repository
            // classes interleave in the tab list.
            Collections.sort(messageClasses);

            Tab tabToSelect = null;

            for (MessageClassDefinition messageClass : messageClasses)
            {
                _classNamesAdded.add(messageClass.getClassName());

                Tab tab = new MessageClassTab(messageClass);

                // The first tab in sorted order whose definition is not TRANSIENT gets selected;
                // when there is none, the uncategorized tab is selected instead.
                if (tabToSelect == null && messageClass.getMetadataState() != MetadataState.TRANSIENT)
                {
                    tabToSelect = tab;
                }

                add(tab);
            }

            // Added last, after every message class tab, and given the full prefix list.
            MessageClassTab uncategorizedTab = new MessageClassTab(prefixesToIgnore);

            if (tabToSelect == null)
            {
                tabToSelect = uncategorizedTab;
            }

            add(uncategorizedTab);
            setSelectedTab(tabToSelect);
        }

        @Override
        public void metadataCreated(MetadataElement created)
        {
            if (created instanceof MessageClassDefinition)
            {
                refresh();
            }
        }

        /**
         * Only a definition update that brings in a class name not among _classNamesAdded triggers
         * a rebuild. For example, changing a class name from A to B rebuilds because B has no tab
         * yet, while other updates leave the tabs as they are.
         */
        @Override
        public void metadataUpdated(MetadataElement updated)
        {
            if (updated instanceof MessageClassDefinition)
            {
                for (MessageClassDefinition messageClass : Workbench.getMetadataRepository()
                        .getMessageClasses())
                {
                    if (!_classNamesAdded.contains(messageClass.getClassName()))
                    {
                        refresh();
                        return;
                    }
                }
            }
        }

        @Override
        public void metadataDeleted(MetadataElement deleted)
        {
            if (deleted instanceof MessageClassDefinition)
            {
                refresh();
            }
        }
    }

    /**
     * Holds either a message class or the uncategorized prefix list, never both: each constructor
     * sets just one field, and createContent picks the table by whether _messageClass is null.
     */
    private static final class MessageClassTab extends Tab
    {
        private MessageClassDefinition _messageClass;
        private List<String> _prefixesToIgnore;

        private MessageClassTab(MessageClassDefinition messageClass)
        {
            super(messageClass.getName());
            _messageClass = messageClass;
        }

        private MessageClassTab(List<String> prefixesToIgnore)
        {
            super(WorkbenchMessages.UNCATEGORIZED);
            _prefixesToIgnore = prefixesToIgnore;
        }

        @Override
        protected Component createContent()
        {
            if (_messageClass != null)
            {
                return new PhraseDefinitionTable(_messageClass);
            }
            else
            {
                return new PhraseDefinitionTable(_prefixesToIgnore);
            }
        }
    }

    private static final class TranslationsTab extends Tab
    {
        private TranslationsTab()
        {
            super(WorkbenchMessages.TRANSLATIONS);
        }

        @Override
        protected Component createContent()
        {
            return new TranslationTable();
        }
    }
}
